/*
 * Reports a render task's success or failure with its session key, cached-session flag and
 * recording order.
 */
package com.cyvazo.sdk.smartlook.analytics.render;

import android.support.annotation.NonNull;

public interface RenderTaskListener {
	void onRenderSucceeded(@NonNull String sessionKey, boolean handlingCachedSession, int recordingOrder);

	void onRenderFailed(@NonNull String sessionKey, boolean handlingCachedSession, int recordingOrder);
}
