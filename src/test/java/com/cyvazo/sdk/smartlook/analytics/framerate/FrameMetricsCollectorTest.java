/*
 * Feeds synthetic frame timings to the frame-metrics listener and reads averaged statistics back
 * from FrameMetricsCollector. consumeStats returns what has been gathered and starts the count
 * over, so each read covers the frames since the last one. The second test starts and stops
 * collection on two windows in overlapping order and checks that frames reported after stop are
 * not counted.
 */
package com.cyvazo.sdk.smartlook.analytics.framerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import com.cyvazo.sdk.smartlook.SdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.FrameMetricsBuilder;

@RunWith(RobolectricTestRunner.class)
public class FrameMetricsCollectorTest {

    @Test
    public void statsAverageTheFramesAndCountThoseOver17msAsJanky() throws Exception {
        Window window = Robolectric.buildActivity(Activity.class).get().getWindow();
        // Called directly with the window, with no registration involved. The total is 2+3+4+5
        // plus the 3 ms swap, exactly 17, which is not over 17.
        FrameMetricsListener.INSTANCE.onFrameMetricsAvailable(window, frame(2, 3, 4, 5), 0); // total 17 ms: smooth
        // 4+5+6+7+3 = 25 ms.
        FrameMetricsListener.INSTANCE.onFrameMetricsAvailable(window, frame(4, 5, 6, 7), 0); // total 25 ms: janky

        FrameStats stats = FrameMetricsCollector.consumeStats();
        assertEquals(2, stats.getFrameCount());
        assertEquals(1, stats.getJankFrameCount());
        // One janky frame out of two, as a percentage.
        assertEquals(50f, stats.getJankRatio(), 1e-3f);
        // The average total: (17 + 25) / 2.
        assertEquals(21f, stats.getRenderDuration(), 1e-3f);
        // Each stage is averaged the same way: animation (2+4)/2 = 3, then layout 4, draw 5, and
        // command issue (5+7)/2 = 6, which is reported as GPU time.
        assertEquals(3f, stats.getAnimationDuration(), 1e-3f);
        assertEquals(4f, stats.getLayoutDuration(), 1e-3f);
        assertEquals(5f, stats.getDrawDuration(), 1e-3f);
        assertEquals(6f, stats.getGpuDuration(), 1e-3f);
        assertEquals(0, FrameMetricsCollector.consumeStats().getFrameCount()); // consumed: counting starts over
    }

    // frame metrics across a screen change, where the next screen starts before the previous one stops
    @Test
    public void eachScreenKeepsItsOwnListenerUntilItStops() throws Exception {
        SdkSettings.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
        Activity previous = Robolectric.buildActivity(Activity.class).setup().get();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FrameMetricsCollector.INSTANCE.start(previous);
        // next starts while previous is still running, as when one screen opens over another.
        FrameMetricsCollector.INSTANCE.start(next);
        FrameMetricsCollector.INSTANCE.stop(previous);
        assertNotNull("the next screen keeps its frame time", FrameMetricsCollector.INSTANCE.getWindowStart(next.getWindow()));
        FrameMetricsCollector.INSTANCE.stop(next);
        // Reported after both windows stopped; idling the main looper delivers them to any
        // listener still attached.
        shadowOf(previous.getWindow()).reportOnFrameMetricsAvailable(frame(2, 3, 4, 5));
        shadowOf(next.getWindow()).reportOnFrameMetricsAvailable(frame(2, 3, 4, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stopped screens count no frames", 0, FrameMetricsCollector.consumeStats().getFrameCount());
    }

    // durations in ms; swapping buffers takes 3 ms more, the total is their sum
    private static FrameMetrics frame(long animation, long layout, long draw, long commands) throws Exception {
        // FrameMetricsBuilder takes nanoseconds, hence the 1_000_000 factor.
        return new FrameMetricsBuilder()
                .setMetric(FrameMetrics.ANIMATION_DURATION, animation * 1_000_000)
                .setMetric(FrameMetrics.LAYOUT_MEASURE_DURATION, layout * 1_000_000)
                .setMetric(FrameMetrics.DRAW_DURATION, draw * 1_000_000)
                .setMetric(FrameMetrics.COMMAND_ISSUE_DURATION, commands * 1_000_000)
                .setMetric(FrameMetrics.SWAP_BUFFERS_DURATION, 3_000_000)
                .build();
    }
}
