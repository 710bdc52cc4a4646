package com.cyvazo.sdk.smartlook.analytics.touch;

import android.view.View;
import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.window.WindowTracker;

import java.lang.reflect.Field;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Reads the touches of a PopupWindow: its touch interceptor sees every touch of the popup,
// so it is replaced with a MultiTouchListener that still calls the interceptor the app set.
public final class PopupWindowObserver extends WindowTracker {

	/**
	 * Only this popup's interceptor is replaced. The popup's content and window are left as they
	 * are.
	 */
	private final PopupWindow popupWindow;

	public PopupWindowObserver(@NotNull PopupWindow popupWindow) {
		Intrinsics.checkParameterIsNotNull(popupWindow, "popupWindow");
		this.popupWindow = popupWindow;
	}

	// Returns 0 when the interceptor was wrapped, 1 when the popup was already wrapped
	// (or its interceptor could not be read, so that it is not lost).
	@Override
	public final int intercept(@NotNull WindowTracker.GestureListener touchCallback, @NotNull WindowTracker.WindowLifecycle attachmentCallback) {
		Intrinsics.checkParameterIsNotNull(touchCallback, "touchCallback");
		Intrinsics.checkParameterIsNotNull(attachmentCallback, "attachmentCallback");
		View.OnTouchListener interceptor;
		try {
			interceptor = getTouchInterceptor();
		} catch (Exception ex) {
			return 1;
		}
		// A MultiTouchListener here means the popup was already wrapped. Wrapping it again would
		// report each touch twice.
		if (interceptor instanceof MultiTouchListener) {
			return 1;
		}
		// The interceptor that was read, null included, is passed on as is, so the app's own
		// handling keeps running under the wrapper.
		this.popupWindow.setTouchInterceptor(new MultiTouchListener(interceptor, touchCallback));
		return 0;
	}

	// PopupWindow has no getter for the interceptor.
	@Nullable
	private View.OnTouchListener getTouchInterceptor() throws Exception {
		// This throws when the platform lacks the field. intercept then returns 1 and leaves the
		// popup untouched.
		Field field = PopupWindow.class.getDeclaredField("mTouchInterceptor");
		field.setAccessible(true);
		return (View.OnTouchListener) field.get(this.popupWindow);
	}
}
