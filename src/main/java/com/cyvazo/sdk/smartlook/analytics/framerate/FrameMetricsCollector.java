/*
 * Aggregates per-frame rendering metrics from every tracked window into one set of static
 * counters. start registers the shared FrameMetricsListener on an activity window, and
 * attachWindows does the same for other windows not yet tracked; each callback feeds recordFrame
 * and refreshes that window's start time. consumeStats turns the sums into averages and clears
 * them, while stop and detachWindow unregister listeners. Listener registration and removal happen
 * only on API 24 and up, and start and stop also return early when FeatureChecker rejects the
 * current settings.
 */
package com.cyvazo.sdk.smartlook.analytics.framerate;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.util.FeatureChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameMetricsCollector {

    /**
     * Counters and sums are static and shared by all windows; only reset clears them.
     */
    private static int frameCount;
    private static int jankyFrameCount;

    private static float renderDurationSum;
    private static float layoutDurationSum;
    private static float drawDurationSum;
    private static float gpuDurationSum;
    private static float animationDurationSum;

    /**
     * Both maps stay null until start creates them, and weak keys let a closed window be collected
     * without an explicit stop.
     */
    private static WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> frameListeners;
    private static WeakHashMap<Window, Long> windowStartTimes;

    public static final FrameMetricsCollector INSTANCE = new FrameMetricsCollector();

    private FrameMetricsCollector() {
    }

    @TargetApi(Build.VERSION_CODES.N)
    private float metricToMillis(FrameMetrics frameMetrics, int metric) {
        // FrameMetrics reports nanoseconds, so multiplying by 0.000001 gives milliseconds, e.g.
        // 16,700,000 ns becomes 16.7 ms.
        return (float) (frameMetrics.getMetric(metric) * 0.000001);
    }

    // Returns the collected stats and resets the counters.
    @NotNull
    public static final FrameStats consumeStats() {
        // Stats must be built before the reset, otherwise the snapshot would hold only zeros.
        FrameStats stats = INSTANCE.buildStats();
        INSTANCE.reset();
        return stats;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void recordFrame(FrameMetrics frameMetrics) {
        ++frameCount;

        float renderDuration = metricToMillis(frameMetrics, FrameMetrics.TOTAL_DURATION);
        // A frame over 17 ms total, e.g. 18.2 ms, counts as janky; 16.9 ms does not.
        if (renderDuration > 17.0F) {
            ++jankyFrameCount;
        }
        renderDurationSum += renderDuration;
        layoutDurationSum += metricToMillis(frameMetrics, FrameMetrics.LAYOUT_MEASURE_DURATION);
        drawDurationSum += metricToMillis(frameMetrics, FrameMetrics.DRAW_DURATION);
        gpuDurationSum += metricToMillis(frameMetrics, FrameMetrics.COMMAND_ISSUE_DURATION);
        animationDurationSum += metricToMillis(frameMetrics, FrameMetrics.ANIMATION_DURATION);
    }

    public static final void recordFrame(FrameMetricsCollector collector, @NotNull FrameMetrics frameMetrics) {
        collector.recordFrame(frameMetrics);
    }

    /**
     * Called on each frame callback, so a window's stored start time ends up as the time of its
     * latest frame.
     */
    public static final void trackWindow(FrameMetricsCollector collector, @NotNull Window window) {
        collector.markWindowStart(window);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void attachListener(Window window) {
        Window.OnFrameMetricsAvailableListener listener = getListener();
        markWindowStart(window);
        try {
            // Callbacks go to the main looper; an exception from registration is swallowed and the
            // window stays out of frameListeners, so a later attachWindows tries again.
            window.addOnFrameMetricsAvailableListener(listener, new Handler(Looper.getMainLooper()));
            if (frameListeners != null) {
                frameListeners.put(window, listener);
            }
        } catch (Exception ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Window.OnFrameMetricsAvailableListener getListener() {
        // Every window gets the same listener instance, so all frames land in the same counters.
        return FrameMetricsListener.INSTANCE;
    }

    private void markWindowStart(Window window) {
        if (windowStartTimes != null) {
            windowStartTimes.put(window, System.currentTimeMillis());
        }
    }

    @Nullable
    public final Long getWindowStart(@Nullable Window window) {
        // Returns null for a null window, before start has created the map, or for a window never
        // marked.
        if (window == null) return null;
        if (windowStartTimes != null) {
            return windowStartTimes.get(window);
        }

        return null;
    }

    public final void start(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!FeatureChecker.INSTANCE.isEnabled(Smartlook.INSTANCE.getSettings())) return;

            // The maps are only created here, so attachWindows and markWindowStart record nothing
            // until start has run once.
            if (frameListeners == null) frameListeners = new WeakHashMap<>();
            if (windowStartTimes == null) windowStartTimes = new WeakHashMap<>();
            Window.OnFrameMetricsAvailableListener listener = getListener();
            markWindowStart(activity.getWindow());
            try {
                // new Handler() binds to the calling thread's looper, so this expects a thread
                // that has one; a failure is swallowed.
                activity.getWindow().addOnFrameMetricsAvailableListener(listener, new Handler());
                if (frameListeners != null) {
                    frameListeners.put(activity.getWindow(), listener);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void attachWindows(@NotNull List<Object> windows) {
        Intrinsics.checkParameterIsNotNull(windows, "windows");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Keeps only the Window items, e.g. [tracked window A, a string, window B] leaves A
            // and B, and the next pass drops A.
            Collection found = new ArrayList();

            Iterator<Object> iterator = windows.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                Window window = item instanceof Window ? (Window) item : null;
                if (window != null) {
                    found.add(window);
                }
            }

            // Only windows that have no listener attached yet
            boolean untracked;
            Collection pending = new ArrayList();
            Iterator foundIterator = found.iterator();

            while (foundIterator.hasNext()) {
                Object item = foundIterator.next();
                Window window = (Window) item;
                untracked = (frameListeners != null ? frameListeners.get(window) : null) == null;

                if (untracked) {
                    pending.add(item);
                }
            }

            // Filtering finishes before any attach, so a window listed twice is attached twice.
            Iterator pendingIterator = pending.iterator();

            while (pendingIterator.hasNext()) {
                Object item = pendingIterator.next();

                INSTANCE.attachListener((Window) item);
            }
        }
    }

    @NotNull
    public final FrameStats buildStats() {
        // With no frames every field is zero, which avoids dividing by zero.
        if (frameCount == 0) return new FrameStats(0, 0, 0f, 0f, 0f, 0f, 0f, 0f);
        // Jank percent is janky over total times 100, e.g. 3 of 120 gives 2.5; each duration is
        // its sum over the frame count, e.g. 1500 ms over 120 frames gives 12.5 ms.
        return new FrameStats(frameCount,
                jankyFrameCount,
                (((float) jankyFrameCount) / ((float) frameCount)) * ((float) 100),
                renderDurationSum / ((float) frameCount),
                layoutDurationSum / ((float) frameCount),
                drawDurationSum / ((float) frameCount),
                gpuDurationSum / ((float) frameCount),
                animationDurationSum / ((float) frameCount));
    }

    public final void detachWindow(@NotNull Window window) {
        Intrinsics.checkParameterIsNotNull(window, "window");

        // Unlike stop, this ignores the feature check and leaves the window's start time in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (frameListeners != null) {
                Window.OnFrameMetricsAvailableListener listener = frameListeners.remove(window);
                if (listener != null) {
                    try {
                        window.removeOnFrameMetricsAvailableListener(listener);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public final void stop(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!FeatureChecker.INSTANCE.isEnabled(Smartlook.INSTANCE.getSettings())) return;

            if (frameListeners != null) {
                Window.OnFrameMetricsAvailableListener listener = frameListeners.remove(activity.getWindow());
                if (listener != null) {
                    try {
                        activity.getWindow().removeOnFrameMetricsAvailableListener(listener);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Drops the start time as well, so getWindowStart returns null for this window
            // afterwards.
            if (windowStartTimes != null) windowStartTimes.remove(activity.getWindow());
        }
    }

    public final void reset() {
        // Only the counters are cleared; listeners and start times stay, so recording continues.
        frameCount = 0;
        jankyFrameCount = 0;
        renderDurationSum = 0.0f;
        layoutDurationSum = 0.0f;
        drawDurationSum = 0.0f;
        gpuDurationSum = 0.0f;
        animationDurationSum = 0.0f;
    }
}
