package com.cyvazo.sdk.smartlook.analytics.render;

import android.support.annotation.Nullable;

/**
 * The optional features a session can use, looked up at run time.
 */
public final class SessionStore {

	/** The video renderer: jcodec's H.264 encoder, used by {@link RenderTaskImpl}. */
	public static final int VIDEO_RENDERER = 1;

	private SessionStore() {
	}

	/**
	 * Returns the class that provides the feature, or null when it is unknown or not on the class path.
	 */
	@Nullable
	public static Class<?> getFeature(int feature) {
		// Only VIDEO_RENDERER has a providing class. Any other number gives null without touching
		// the class path.
		if (feature != VIDEO_RENDERER) {
			return null;
		}
		try {
			// Class.forName also initializes the class. A class that is present but fails to link
			// or initialize counts as missing through LinkageError, so the feature is off and
			// nothing is thrown.
			return Class.forName("org.jcodec.codecs.h264.H264Encoder");
		}
		catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
