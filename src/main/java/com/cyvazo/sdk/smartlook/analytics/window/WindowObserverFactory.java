/*
 * Wraps each Window or PopupWindow in a list in the matching WindowTracker, so both kinds can be
 * handled through one type.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import android.view.Window;
import android.widget.PopupWindow;

import com.cyvazo.sdk.smartlook.analytics.touch.PopupWindowObserver;
import com.cyvazo.sdk.smartlook.analytics.window2.WindowAttacher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class WindowObserverFactory {
  public static final WindowObserverFactory INSTANCE = new WindowObserverFactory();

  @NotNull
  public final List<WindowTracker> wrapWindows(@NotNull List<? extends Object> windows) {
    Intrinsics.checkParameterIsNotNull(windows, "windows");
    Collection trackers = new ArrayList();
    Iterator iterator = windows.iterator();

    while(iterator.hasNext()) {
      Object item = iterator.next();
      // The result keeps the input's size and order; an item that is neither a Window nor a
      // PopupWindow yields a null entry at its position.
      WindowTracker tracker;
      if (item instanceof Window) {
        tracker = new WindowAttacher((Window)item);
      } else if (item instanceof PopupWindow) {
        tracker = new PopupWindowObserver((PopupWindow)item);
      } else {
        tracker = null;
      }

      trackers.add(tracker);
    }

    return (List)trackers;
  }

  /**
   * Private constructor; the only instance is INSTANCE.
   */
  private WindowObserverFactory() {
  }
}
