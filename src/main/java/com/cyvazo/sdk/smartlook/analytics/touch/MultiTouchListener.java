/*
 * Wraps a view's touch listener so that each MotionEvent is first passed to the inherited
 * multi-touch tracker and then to the original listener, if there is one. The four gesture hooks
 * inherited from MultiTouchTracker are overridden to hand each FragmentEvent unchanged to the
 * GestureListener supplied at construction. Only the wrapped listener decides whether a touch
 * counts as consumed.
 */
package com.cyvazo.sdk.smartlook.analytics.touch;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.view.MotionEvent;
import android.view.View;

import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.window.MultiTouchTracker;
import com.cyvazo.sdk.smartlook.analytics.window.WindowTracker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiTouchListener extends MultiTouchTracker implements View.OnTouchListener {

	/**
	 * May be null; when it is, onTouch reports every touch as not consumed.
	 */
	private final View.OnTouchListener wrappedListener;
	private final WindowTracker.GestureListener touchCallback;

	public static final Companion Companion = new Companion(null);

	public MultiTouchListener(@Nullable View.OnTouchListener wrappedListener, @NotNull WindowTracker.GestureListener touchCallback) {
		// Only the callback is required; a null touchCallback makes this check throw before any
		// field is set.
		Intrinsics.checkParameterIsNotNull(touchCallback, "touchCallback");
		this.wrappedListener = wrappedListener;
		this.touchCallback = touchCallback;
	}

	/**
	 * The hook does no filtering, so each event raised through it reaches the callback.
	 */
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
	public final boolean onTouch(@NotNull View v, @NotNull MotionEvent event) {
		Intrinsics.checkParameterIsNotNull(v, "v");
		Intrinsics.checkParameterIsNotNull(event, "event");
		// Tracking runs before the wrapped listener, so it sees the event whatever that listener
		// returns or does with it.
		onTouchEvent(event);
		View.OnTouchListener onTouchListener = this.wrappedListener;
		// With no wrapped listener this returns false, which leaves the view to handle the touch
		// itself.
		return onTouchListener != null ? onTouchListener.onTouch(v, event) : false;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
