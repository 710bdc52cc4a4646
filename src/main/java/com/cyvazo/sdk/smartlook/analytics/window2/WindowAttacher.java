/*
 * Installs a touch-tracking window callback on one window by replacing the window's current
 * callback with a wrapper around it.
 */
package com.cyvazo.sdk.smartlook.analytics.window2;

import kotlin.jvm.internal.Intrinsics;

import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.window.WindowTracker;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class WindowAttacher extends WindowTracker {

	private final Window window;

	public WindowAttacher(@NotNull Window window) {
		Intrinsics.checkParameterIsNotNull(window, "window");
		this.window = window;
	}

	// Returns 0 when the callback was wrapped, 1 when the window was already wrapped.
	@Override
	public final int intercept(@NotNull WindowTracker.GestureListener touchCallback, @NotNull WindowTracker.WindowLifecycle attachmentCallback) {
		Intrinsics.checkParameterIsNotNull(touchCallback, "touchCallback");
		Intrinsics.checkParameterIsNotNull(attachmentCallback, "attachmentCallback");
		Window.Callback callback = this.window.getCallback();
		// The type check keeps a window from being wrapped twice: a second call leaves the
		// callback as it is and returns 1.
		if(!(callback instanceof TouchWindowCallback)) {
			// A window with no callback yet reaches this line, because null fails the instanceof
			// test, and this check then throws.
			Intrinsics.checkExpressionValueIsNotNull(callback, "callback");
			// The window is held weakly, so the new callback does not by itself keep the window
			// reachable.
			this.window.setCallback(new TouchWindowCallback(callback, touchCallback, attachmentCallback, new WeakReference(this.window)));
			return 0;
		} else {
			return 1;
		}
	}
}
