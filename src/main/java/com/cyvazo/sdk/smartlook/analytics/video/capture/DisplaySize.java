/*
 * On each activity start it counts the activity, stores the display size, starts the session and
 * hands it the activity, and hooks the activity's window into frame metrics and touch tracking. It
 * then names the next screen and starts recording. Pause sets the blank-screen flag and resume
 * clears it. Stop logs the activity, ends its frame metrics and closes the session once no started
 * activity is left.
 */
package com.cyvazo.sdk.smartlook.analytics.video.capture;

import android.app.Activity;
import android.graphics.Point;
import android.view.Window;

import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.framerate.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.ActivityLifecycleAdapter;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.ActivityNames;
import com.cyvazo.sdk.smartlook.analytics.window.WindowObserverFactory;
import com.cyvazo.sdk.smartlook.analytics.window.WindowTracker;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The screen lifecycle handler: follows the app's activities, keeps the display size
// and whether blank frames are to be recorded, and drives the session, the recorder,
// the frame metrics and the touch tracking.
public final class DisplaySize extends ActivityLifecycleAdapter {
    /**
     * Starts false, and is true from a pause until the next resume. As an AtomicBoolean, a read on
     * any thread sees the latest value set.
     */
    private final AtomicBoolean blankScreenFlag = new AtomicBoolean(false);
    /**
     * Null until the first activity start, then the display size of the most recently started
     * activity.
     */
    @Nullable
    private Point point;
    /**
     * Started minus stopped activities. In a screen change the new activity starts before the old
     * one stops, so the count goes 1, 2, 1 and never reaches zero.
     */
    private int startedActivities = 0;

    /**
     * Every gesture kind ends in the same addFragmentEvent call, and this one listener is shared
     * by all intercepted windows.
     */
    private final WindowTracker.GestureListener gestureListener = new WindowTracker.GestureListener() {
        public void onTap(@NotNull FragmentEvent event) {
            DisplayInfoHolder.getSessionHandler().addFragmentEvent(event);
        }

        public void onScroll(@NotNull FragmentEvent event) {
            DisplayInfoHolder.getSessionHandler().addFragmentEvent(event);
        }

        public void onMultiTouch(@NotNull FragmentEvent event) {
            DisplayInfoHolder.getSessionHandler().addFragmentEvent(event);
        }

        public void onRelease(@NotNull FragmentEvent event) {
            DisplayInfoHolder.getSessionHandler().addFragmentEvent(event);
        }
    };

    /**
     * Only detach is handled here, and it removes the window from frame metrics.
     */
    private final WindowTracker.WindowLifecycle windowLifecycle = new WindowTracker.WindowLifecycle() {
        @Override
        public void onDetached(@NotNull Window window) {
            FrameMetricsCollector.INSTANCE.detachWindow(window);
        }
    };

    @NotNull
    public final AtomicBoolean getBlankScreenFlag() {
        return this.blankScreenFlag;
    }

    @Nullable
    public final Point getPoint() {
        return this.point;
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        startedActivities++;
        // A new Point is made on each start, so a Point returned earlier by getPoint is not
        // changed.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        this.point = size;

        SessionTracker sessionTracker = DisplayInfoHolder.getSessionHandler();
        sessionTracker.startSession();
        sessionTracker.setActivity(activity);

        List<Object> windows = Collections.singletonList(activity.getWindow());
        FrameMetricsCollector.INSTANCE.start(activity);
        FrameMetricsCollector.INSTANCE.attachWindows(windows);
        // One tracker per window; the code that intercept returns is not used here.
        for (WindowTracker tracker : WindowObserverFactory.INSTANCE.wrapWindows(windows)) {
            tracker.intercept(gestureListener, windowLifecycle);
        }

        VideoRecorder videoRecorder = DisplayInfoHolder.getVideoCaptureHandler();
        // The name is set before startRecordingAsync, so that call already sees this activity's
        // name.
        videoRecorder.setNextScreenName(ActivityNames.getActivityName(activity));
        videoRecorder.startRecordingAsync(false);
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        blankScreenFlag.set(false);
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
        blankScreenFlag.set(true);
        DisplayInfoHolder.getSessionHandler().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        DisplayInfoHolder.getSessionHandler().logActivityEvent(activity, "stop");
        FrameMetricsCollector.INSTANCE.stop(activity);
        // With one started activity the count goes from 1 to 0 on its stop, and an open session is
        // closed.
        if (--startedActivities == 0 && DisplayInfoHolder.getSessionHandler().isSessionStarted()) {
            // the app left the foreground (a crash may have closed the session already)
            DisplayInfoHolder.getSessionHandler().closeSession(false);
        }
    }
}
