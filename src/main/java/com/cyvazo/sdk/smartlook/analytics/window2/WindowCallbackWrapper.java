/*
 * Base for a Window.Callback that sits in front of another one and forwards each window callback
 * to it unchanged. With no wrapped callback, the boolean methods answer false, the view and
 * action-mode methods answer null, and the void methods do nothing. Touch dispatch is the one case
 * with extra handling: an exception from the wrapped callback is caught, and the dispatch is tried
 * once more after a pause. Extending MultiTouchTracker gives subclasses the tracker's touch
 * handling alongside this delegation.
 */
package com.cyvazo.sdk.smartlook.analytics.window2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.cyvazo.sdk.smartlook.analytics.window.MultiTouchTracker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WindowCallbackWrapper extends MultiTouchTracker implements Window.Callback {

	public static final Companion Companion = new Companion(null);

	/**
	 * Fixed at construction and possibly null; each method below reads it into a local and checks
	 * it before use.
	 */
	private final Window.Callback wrappedCallback;

	public WindowCallbackWrapper(@Nullable Window.Callback wrappedCallback) {
		this.wrappedCallback = wrappedCallback;
	}

	// Retries the touch dispatch after a short delay when the first attempt failed.
	private final boolean retryDispatchTouchEvent(MotionEvent event) {
		try {
			Thread.sleep(150L);
			Window.Callback cb = this.wrappedCallback;
			if(cb != null) {
				return cb.dispatchTouchEvent(event);
			}
		} catch (InterruptedException interrupted) {
			// Restores the interrupt flag cleared by the catch so callers further up can still see
			// the interruption, and reports the touch as unhandled.
			Thread.currentThread().interrupt();
			return false;
		}

		return false;
	}


	/**
	 * From here on, each non-touch method checks its non-null parameters, then forwards the same
	 * arguments to the wrapped callback and returns its answer.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(@NotNull MotionEvent event) {
		Intrinsics.checkParameterIsNotNull(event, "event");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.dispatchGenericMotionEvent(event):false;
	}

	@Override
	public boolean dispatchKeyEvent(@NotNull KeyEvent event) {
		Intrinsics.checkParameterIsNotNull(event, "event");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.dispatchKeyEvent(event):false;
	}

	@Override
	public boolean dispatchKeyShortcutEvent(@NotNull KeyEvent event) {
		Intrinsics.checkParameterIsNotNull(event, "event");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.dispatchKeyShortcutEvent(event):false;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(@NotNull AccessibilityEvent event) {
		Intrinsics.checkParameterIsNotNull(event, "event");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.dispatchPopulateAccessibilityEvent(event):false;
	}

	@Override
	public boolean dispatchTouchEvent(@NotNull MotionEvent event) {
		// Starts false so that a missing wrapped callback reports the touch as unhandled.
		boolean dispatched = false;
		Intrinsics.checkParameterIsNotNull(event, "event");
		boolean handled;
		// Only Exception subclasses trigger the retry; Errors still propagate. For example, if the
		// wrapped callback throws IllegalStateException, this method waits 150 ms, dispatches once
		// more and returns that second result.
		try {
			Window.Callback cb = this.wrappedCallback;
			if(cb != null) {
				dispatched = cb.dispatchTouchEvent(event);
			}

			handled = dispatched;
		} catch (Exception ex) {
			handled = this.retryDispatchTouchEvent(event);
		}

		return handled;
	}

	@Override
	public boolean dispatchTrackballEvent(@NotNull MotionEvent event) {
		Intrinsics.checkParameterIsNotNull(event, "event");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.dispatchTrackballEvent(event):false;
	}

	/**
	 * Void callbacks are skipped when nothing is wrapped.
	 */
	@Override
	public void onActionModeFinished(@NotNull ActionMode mode) {
		Intrinsics.checkParameterIsNotNull(mode, "mode");
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onActionModeFinished(mode);}
	}

	@Override
	public void onActionModeStarted(@NotNull ActionMode mode) {
		Intrinsics.checkParameterIsNotNull(mode, "mode");
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onActionModeStarted(mode);}
	}

	@Override
	public void onAttachedToWindow() {
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onAttachedToWindow();}
	}

	@Override
	public void onContentChanged() {
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onContentChanged();}

	}

	@Override
	public boolean onCreatePanelMenu(int featureId, @NotNull Menu menu) {
		Intrinsics.checkParameterIsNotNull(menu, "menu");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onCreatePanelMenu(featureId,menu):false;

	}

	/**
	 * Answers null when nothing is wrapped, as both action-mode methods below also do.
	 */
	@Override
	@Nullable
	public View onCreatePanelView(int featureId) {
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onCreatePanelView(featureId):null;
	}

	@Override
	public void onDetachedFromWindow() {
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onDetachedFromWindow();}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, @NotNull MenuItem item) {
		Intrinsics.checkParameterIsNotNull(item, "item");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onMenuItemSelected(featureId,item):false;
	}

	/**
	 * The menu is nullable here, so unlike in onPanelClosed it is passed on without a check.
	 */
	@Override
	public boolean onMenuOpened(int featureId, @Nullable Menu menu) {
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onMenuOpened(featureId,menu):false;
	}

	@Override
	public void onPanelClosed(int featureId, @NotNull Menu menu) {
		Intrinsics.checkParameterIsNotNull(menu, "menu");
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onPanelClosed(featureId,menu);}
	}

	@Override
	public boolean onPreparePanel(int featureId, @Nullable View view, @NotNull Menu menu) {
		Intrinsics.checkParameterIsNotNull(menu, "menu");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onPreparePanel(featureId,view,menu):false;
	}

	@Override
	public boolean onSearchRequested() {
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onSearchRequested():false;
	}

	@Override
	public boolean onSearchRequested(@NotNull SearchEvent searchEvent) {
		Intrinsics.checkParameterIsNotNull(searchEvent, "searchEvent");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onSearchRequested(searchEvent):false;
	}

	@Override
	public void onWindowAttributesChanged(@NotNull WindowManager.LayoutParams attrs) {
		Intrinsics.checkParameterIsNotNull(attrs, "attrs");
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onWindowAttributesChanged(attrs);}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Window.Callback cb = this.wrappedCallback;
		if(cb!=null){cb.onWindowFocusChanged(hasFocus);}
	}

	@Override
	@Nullable
	public ActionMode onWindowStartingActionMode(@NotNull ActionMode.Callback callback) {
		Intrinsics.checkParameterIsNotNull(callback, "callback");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onWindowStartingActionMode(callback):null;
	}

	/**
	 * The two-argument overload forwards to the matching overload of the wrapped callback and
	 * keeps the type argument.
	 */
	@Override
	@Nullable
	public ActionMode onWindowStartingActionMode(@NotNull ActionMode.Callback callback, int type) {
		Intrinsics.checkParameterIsNotNull(callback, "callback");
		Window.Callback cb = this.wrappedCallback;
		return cb!=null?cb.onWindowStartingActionMode(callback,type):null;
	}

	/**
	 * Holds no members; the marker constructor only delegates to the private one.
	 */
	public static final class Companion {
		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
