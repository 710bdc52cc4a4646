/*
 * Starts the SDK with LoginActivity and waits until recording has run longer than the minimum
 * batch duration. It then opens a second LoginActivity before the first one stops. VideoRecorder's
 * unfinished capture futures are counted by reflection before and after the screen change, and
 * both counts must be exactly one, so the change must not leave two capture tasks running.
 */
package com.cyvazo.sdk.smartlook.analytics.video.capture;

import static com.cyvazo.example.SmartlookExample.*;
import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.cyvazo.backend.ReplacementBackend;
import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

// Screen recording through the start: the same screen started again after the minimum batch time.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecorderTest {

    @Test
    public void theSameScreenAgainStartsANewBatchWithOneCaptureTask() throws Exception {
        ReplacementBackend backend = startDevice(ConnectivityManager.TYPE_WIFI);
        Smartlook.setup(RuntimeEnvironment.getApplication(), "test-key");
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        VideoRecorder recorder = DisplayInfoHolder.getVideoCaptureHandler();
        AtomicLong recordStart = recorder.getRecordStartTime();
        // At most 100 passes of 100 ms, about 10 s, waiting for recording to start and then to run
        // past the minimum batch duration.
        for (int i = 0; i < 100 && (recordStart.get() == 0 || System.currentTimeMillis() - recordStart.get() <= SdkSettings.INSTANCE.getMinBatchDuration()); i++) {
            runFor(100);
        }
        assertEquals(1, captureTasks(recorder));
        // Pause, then the new activity starts, then the old one stops, as Android orders a screen
        // change.
        first.pause();
        Robolectric.buildActivity(LoginActivity.class).setup();
        first.stop();
        // Gives the recorder half a second to react before counting again.
        runFor(500);
        assertEquals(1, captureTasks(recorder));
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    private static int captureTasks(VideoRecorder recorder) throws Exception {
        // pendingFutures is private, so it is read by reflection; finished futures are left out of
        // the count.
        Field pending = VideoRecorder.class.getDeclaredField("pendingFutures");
        pending.setAccessible(true);
        int running = 0;
        for (Future<?> task : (List<Future<?>>) pending.get(recorder)) if (!task.isDone()) running++;
        return running;
    }
}
