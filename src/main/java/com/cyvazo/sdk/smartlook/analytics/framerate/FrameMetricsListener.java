/*
 * Forwards each frame-metrics callback to the shared FrameMetricsCollector, recording the frame
 * and refreshing that window's start time.
 */
package com.cyvazo.sdk.smartlook.analytics.framerate;

import kotlin.jvm.internal.Intrinsics;

import android.view.FrameMetrics;
import android.view.Window;

final class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {

    public static final FrameMetricsListener INSTANCE = new FrameMetricsListener();

    @Override
    public final void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        // Records a copy made with the FrameMetrics copy constructor rather than the callback's
        // own instance.
        FrameMetricsCollector.recordFrame(FrameMetricsCollector.INSTANCE, new FrameMetrics(frameMetrics));
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        FrameMetricsCollector.trackWindow(FrameMetricsCollector.INSTANCE, window);
    }
}
