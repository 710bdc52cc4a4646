/*
 * Defines the base type for a tracked window, whose intercept method takes a listener for four
 * gesture kinds and a lifecycle callback object, and returns an int.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class WindowTracker {
  public static final WindowTracker.Companion Companion = new WindowTracker.Companion((DefaultConstructorMarker)null);

  public abstract int intercept(@NotNull WindowTracker.GestureListener listener, @NotNull WindowTracker.WindowLifecycle lifecycle);

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * The same four callbacks that MultiTouchTracker declares as abstract, each receiving a
   * FragmentEvent.
   */
  public interface GestureListener {
    void onTap(@NotNull FragmentEvent event);

    void onScroll(@NotNull FragmentEvent event);

    void onMultiTouch(@NotNull FragmentEvent event);

    void onRelease(@NotNull FragmentEvent event);
  }

  /**
   * By default both methods only reject a null window, so subclasses override just the ones they
   * need.
   */
  public abstract static class WindowLifecycle {
    public void onAttached(@NotNull Window window) {
      Intrinsics.checkParameterIsNotNull(window, "window");
    }

    public void onDetached(@NotNull Window window) {
      Intrinsics.checkParameterIsNotNull(window, "window");
    }
  }
}
