/*
 * Drives one app session end to end against the in-process replacement server and then checks what
 * that server recorded. The flow runs once, inside whichever test calls flow() first, and leaves
 * its findings in static fields; every test calls flow() and then reads those fields and the
 * server's lists, so the tests can run in any order. run() advances the main looper in fixed steps
 * while the SDK's background work goes on in real time. note() stamps the first arrival of each
 * handshake kind, and the timing tests read those stamps.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.cyvazo.backend.ReplacementBackend;
import com.cyvazo.example.SmartlookExample;
import com.cyvazo.example.SmartlookExample.HomeActivity;
import com.cyvazo.example.SmartlookExample.LoginActivity;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The server handshake and the event and recording uploads through one live session against the back end's replacement (one start,
 * shared by the tests): the first check is answered {@code ok: false}, the first init with HTTP 500; record 0
 * (login) closes on Wi-Fi, record 1 (home) on a mobile network while the server allows Wi-Fi only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionRestManagerTest {
    /**
     * started stops a second call from repeating the flow. done is set only at the flow's end, so
     * if the first run threw, later tests fail the assertion in flow() rather than running it
     * again.
     */
    private static boolean started, done;
    private static ReplacementBackend backend;
    private static SessionInstance session;
    private static final Map<String, Long> seen = new HashMap<>(); // looper ms after the start when each kind first arrived
    /**
     * These are snapshots taken mid-flow, because later steps change the files and the network
     * state they describe.
     */
    private static String[] analytics0Left, analytics1Left;
    private static boolean record0Left, record1Rendered, record1KeptAfterError;
    private static long start;

    private static void flow() throws Exception {
        if (!started) {
            started = true;
            // The server's check answer reads both: wifiOnly makes it send mobileDataFlag false,
            // and consent.api turns on the api consent flag. Both must be set before the first
            // check arrives.
            System.setProperty("backend.wifiOnly", "true");
            System.setProperty("backend.consent.api", "true");
            backend = SmartlookExample.startDevice(ConnectivityManager.TYPE_WIFI);
            // The server removes each failOnce entry when it uses it, so only the first check and
            // the first init fail and their retries go through.
            backend.failOnce.put("/rec/check/mobile/", 200); // ok: false
            backend.failOnce.put("/rec/init/mobile", 500);
            Smartlook.setup(RuntimeEnvironment.getApplication(), "test-key");
            InitResponseStore.setSessionCustomUserId("user-7");
            // This is the zero point for the times kept in seen. It is looper uptime, which
            // idleFor advances.
            start = SystemClock.uptimeMillis();
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            session = DisplayInfoHolder.getSessionHandler().getCurrentSession();
            String name = session.getSessionName();
            // An init can only arrive after the rejected check and the rejected init have both
            // been retried.
            run(() -> !backend.inits.isEmpty(), 20000);
            DisplayInfoHolder.getTracker().trackEvent("login_tapped");
            AtomicLong recordStart = DisplayInfoHolder.getVideoCaptureHandler().getRecordStartTime();
            // This wait counts wall-clock time, because the record start is compared with
            // System.currentTimeMillis and not with the looper clock.
            run(() -> System.currentTimeMillis() - recordStart.get() > 5200, 8000); // a new record needs 5 s
            // Login is paused before home is set up and stopped after it, the order Android uses
            // when one activity replaces another; this lets record 0 close.
            login.pause();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            login.stop();
            File video0 = FileCache.getVideoImagesFolder(true, false, name, "0");
            // The wait ends once record 0 is uploaded, its image folder is gone, a second init has
            // come and an event batch has arrived.
            run(() -> !backend.uploads.isEmpty() && !video0.exists() && backend.inits.size() > 1 && !backend.eventBatches.isEmpty(), 20000);
            // A condition that is never true makes run() simply idle for the given real time, here
            // 300 ms more before the folders are read.
            run(() -> false, 300);
            analytics0Left = FileCache.getAnalyticsFolder(true, false, name, "0").list();
            // Counts as left over if either the image folder or the session directory of record 0
            // still exists.
            record0Left = video0.exists() || FileCache.getSessionDirectory(true, false, name, "0").exists();

            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // On a mobile network, with mobileDataFlag false from the check, the upload and event
            // sends are expected to wait; noWifiWithoutMobileDataFlagHoldsUploadsBack checks that
            // they do.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            // Because this event is tracked on the mobile network, sent("held_back") must stay
            // false.
            DisplayInfoHolder.getTracker().trackEvent("held_back");
            home.pause().stop(); // the app leaves: the session closes, record 1 renders
            // Record 1's duration file appearing is taken as the sign that its render finished.
            File duration1 = FileCache.getDurationConfigFile(false, name, "1");
            run(duration1::exists, 20000);
            run(() -> false, 1000);
            record1Rendered = duration1.exists() && FileCache.getRecordVideoFile(false, name, "1").length() > 0;
            analytics1Left = FileCache.getAnalyticsFolder(true, false, name, "1").list();

            // back on Wi-Fi, record 1's upload answered with an HTTP error: its files stay for a later run
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The next /write is answered with HTTP 500. The following wait watches for this entry
            // to be removed, which happens when the request arrives.
            backend.failOnce.put("/write", 500);
            DisplayInfoHolder.getUploadApiHandler().uploadRecording(name, false, "1");
            run(() -> !backend.failOnce.containsKey("/write"), 10000);
            run(() -> false, 1000);
            record1KeptAfterError = FileCache.getRecordVideoFile(false, name, "1").exists();
            backend.stop();
            done = true;
        }
        assertTrue("the flow ran to its end", done);
    }

    /** Idles the main looper in 100 ms steps (25 ms of real time each) until done or out of real time. */
    private static void run(BooleanSupplier until, long realMillis) throws InterruptedException {
        // Each pass moves looper time 100 ms and sleeps 25 ms. A budget of 20000 ms therefore
        // allows at most about 800 passes, or up to 80 s of looper time, while background threads
        // get real time.
        for (long end = System.currentTimeMillis() + realMillis; !until.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            // Arrivals are noted after every pass, so each first arrival is timed to within one
            // 100 ms step.
            note("check", backend.checks); note("init", backend.inits); note("identify", backend.identifies); note("update", backend.updates);
        }
    }

    private static void note(String kind, List<?> received) {
        // putIfAbsent keeps only the earliest time for each kind.
        if (!received.isEmpty()) seen.putIfAbsent(kind, SystemClock.uptimeMillis() - start);
    }

    private static boolean sent(String event) {
        // Iterating a synchronized list needs its lock, because the server thread may add batches
        // meanwhile.
        synchronized (backend.eventBatches) {
            // Matching the quoted name means a name that only contains another event's name does
            // not count as a match.
            return backend.eventBatches.stream().anyMatch(b -> b.get("events").toString().contains("\"" + event + "\""));
        }
    }

    @Test
    public void handshakeSendsCheckInitIdentifyUpdate() throws Exception {
        flow();
        // The rejected first check is answered from failOnce before check() keeps it, so only the
        // retry is counted.
        assertEquals(1, backend.checks.size());
        assertEquals("test-key", backend.checks.get(0).get("key").getAsString());
        String vid = backend.inits.get(0).get("vid").getAsString();
        assertEquals(1, backend.identifies.size());
        assertTrue(backend.identifies.get(0).toString(), backend.identifies.get(0).toString().contains("user-7"));
        assertTrue(seen.get("identify") <= seen.get("init") && seen.get("init") <= seen.get("update"));
        JsonObject update = backend.updates.get(0);
        assertEquals(vid, update.get("vid").getAsString());
        assertEquals(session.getSessionId(), update.get("sid").getAsString());
        assertNotNull(session.getInitResponse("0").getRid());
    }

    @Test
    public void okFalseAndHttpErrorAreRetriedAfter4s() throws Exception {
        flow();
        // Because the rejected check is not kept, this time belongs to the retry: about 4 s of
        // delay plus up to a few 100 ms steps.
        assertTrue(seen.toString(), seen.get("check") >= 4000 && seen.get("check") < 6000);
        long gap = seen.get("init") - seen.get("check");
        // The init rejected with HTTP 500 is retried about 4 s later. The lower bound of 3900
        // allows for both stamps being rounded to 100 ms steps.
        assertTrue(seen.toString(), gap >= 3900 && gap < 6000);
    }

    @Test
    public void flushUploadsEventsThenRemovesTheBatchFiles() throws Exception {
        flow();
        JsonObject query = backend.eventBatches.get(0).getAsJsonObject("query");
        assertEquals(session.getInitResponse("0").getRid(), query.get("rid").getAsString());
        assertTrue(sent("login_tapped"));
        // A null listing means the folder no longer exists, which counts as empty.
        assertEquals(0, analytics0Left == null ? 0 : analytics0Left.length);
    }

    @Test
    public void recordIsUploadedAsMultipartThenItsFilesRemoved() throws Exception {
        flow();
        ReplacementBackend.Upload upload = backend.uploads.get(0);
        assertEquals(session.getInitResponse("0").getRid(), upload.rid);
        assertEquals("session_record.mp4", upload.videoName);
        assertTrue(upload.video.length > 0 && upload.duration > 0);
        assertTrue(upload.eventData.contains(session.getSessionName()));
        assertFalse(record0Left);
        // The record kept after the error is record 1, set up at the end of flow().
        assertTrue("an upload answered with an HTTP error keeps the record's files", record1KeptAfterError);
    }

    @Test
    public void noWifiWithoutMobileDataFlagHoldsUploadsBack() throws Exception {
        flow();
        assertTrue(session.hasInitResponse("1") && record1Rendered);
        // Only record 0's upload is kept: the server answered record 1's /write from failOnce and
        // did not record it.
        assertEquals(1, backend.uploads.size());
        assertFalse(sent("held_back"));
        assertTrue(analytics1Left != null && analytics1Left.length > 0);
    }
}
