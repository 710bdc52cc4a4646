/*
 * Sits in a window's callback chain in front of the callback it wraps. A touch reaches the
 * inherited onTouchEvent first and then the wrapped callback, whose result is returned to the
 * window. The four gesture hooks hand their event unchanged to the matching GestureListener
 * method. Attach and detach reach the wrapped callback first and are then reported with the
 * window, if it is still reachable.
 */
package com.cyvazo.sdk.smartlook.analytics.window2;

import android.view.MotionEvent;
import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.window.WindowTracker;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The callback WindowAttacher puts on a window: touches are read into gestures for the touch callback,
// the window's attach/detach goes to the attachment callback, everything is passed on to the wrapped callback.
public final class TouchWindowCallback extends WindowCallbackWrapper {

	private final WindowTracker.GestureListener touchCallback;
	private final WindowTracker.WindowLifecycle attachmentCallback;
	/**
	 * Held weakly, so this callback does not keep the window alive; once the window is collected,
	 * attach and detach are no longer reported.
	 */
	private final WeakReference<Window> windowReference;

	public TouchWindowCallback(@Nullable Window.Callback wrappedCallback, @NotNull WindowTracker.GestureListener touchCallback, @NotNull WindowTracker.WindowLifecycle attachmentCallback, @NotNull WeakReference<Window> windowReference) {
		super(wrappedCallback);
		Intrinsics.checkParameterIsNotNull(touchCallback, "touchCallback");
		Intrinsics.checkParameterIsNotNull(attachmentCallback, "attachmentCallback");
		Intrinsics.checkParameterIsNotNull(windowReference, "windowReference");
		this.touchCallback = touchCallback;
		this.attachmentCallback = attachmentCallback;
		this.windowReference = windowReference;
	}

	@Override
	protected final void onTap(@NotNull FragmentEvent multitouch) {
		Intrinsics.checkParameterIsNotNull(multitouch, "multitouch");
		touchCallback.onTap(multitouch);
	}

	@Override
	protected final void onScroll(@NotNull FragmentEvent multitouch) {
		Intrinsics.checkParameterIsNotNull(multitouch, "multitouch");
		touchCallback.onScroll(multitouch);
	}

	@Override
	protected final void onMultiTouch(@NotNull FragmentEvent multitouch) {
		Intrinsics.checkParameterIsNotNull(multitouch, "multitouch");
		touchCallback.onMultiTouch(multitouch);
	}

	@Override
	protected final void onRelease(@NotNull FragmentEvent multitouch) {
		Intrinsics.checkParameterIsNotNull(multitouch, "multitouch");
		touchCallback.onRelease(multitouch);
	}

	@Override
	public boolean dispatchTouchEvent(@NotNull MotionEvent event) {
		Intrinsics.checkParameterIsNotNull(event, "event");
		// The event is read before it is forwarded, so gesture reading sees every event even when
		// the wrapped callback consumes it.
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// get() returns null after the window is collected; the listener receives the window
		// itself, not the reference.
		Window window = this.windowReference.get();
		if (window != null) {
			attachmentCallback.onAttached(window);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Same order as attach: the wrapped callback first, then the listener.
		Window window = this.windowReference.get();
		if (window != null) {
			attachmentCallback.onDetached(window);
		}
	}
}
