/*
 * Runs the SDK start once against a replacement backend, with three earlier sessions prepared on
 * disk, and lets both tests assert on what that single run left behind. flow() writes the sessions
 * and CACHED_A's stored init and check responses, and makes the next check request answer HTTP
 * 500. It then calls Smartlook.setup and keeps the main looper turning while uploads happen in the
 * background. On each pass it matches new uploads to session names by their event data and records
 * which session folders still exist; the static fields carry these results from the first test
 * that calls flow() to the other.
 */
package com.cyvazo.sdk.smartlook.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyvazo.backend.ReplacementBackend;
import com.cyvazo.example.SmartlookExample;
import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingData;
import com.cyvazo.sdk.smartlook.analytics.video.capture.VideoRecorder.VideoChunk;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cached sessions through the start: three sessions of an earlier run on disk, written as the SDK writes them. CACHED_A
 * kept its check and init responses, CACHED_B and CACHED_C did not; the first check request fails (HTTP 500).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachedSessionManagerTest {
    /**
     * Session names as they appear in folder names and in each session's event name and id, which
     * is how an upload is matched back to its session.
     */
    private static final List<String> NAMES = Arrays.asList("CACHED_A", "CACHED_B", "CACHED_C");
    /**
     * started makes flow() run its body at most once. done is set only after the loop ends and the
     * backend stops. overlapped turns true if a sent session's folder was still on disk when a
     * later upload arrived.
     */
    private static boolean started, done, overlapped;
    private static ReplacementBackend backend;
    /**
     * Session names in upload order, one per entry of backend.uploads; the entry is "?" when an
     * upload's event data names none of NAMES.
     */
    private static final List<String> sentInOrder = new ArrayList<>();
    /**
     * Names whose folder existed at the last pass; the loop stops once exactly one is left.
     */
    private static final List<String> left = new ArrayList<>();

    private static void flow() throws Exception {
        if (!started) {
            started = true;
            backend = SmartlookExample.startDevice(ConnectivityManager.TYPE_WIFI);
            Application app = RuntimeEnvironment.getApplication();
            SdkSettings.INSTANCE.setApplication(app);
            for (String name : NAMES) writeEarlierSession(name);
            String host = backend.writerHost();
            // Stored init response for CACHED_A, pointing both writer hosts at the replacement
            // backend so its uploads land there; CACHED_B and CACHED_C get none.
            FileCache.writeFile("{\"ok\":true,\"vid\":\"vid-A\",\"recording\":{\"ok\":true,\"writerHost\":\"" + host
                    + "\"},\"analytics\":{\"ok\":true,\"writerHost\":\"" + host + "\"},\"options\":{\"storeGroup\":\"group-A\"},\"consent\":{}}",
                    FileCache.getSessionInitInfoFile(true, "CACHED_A"));
            // Stored check response for CACHED_A's record 0; its rid is what the first test
            // expects A's upload to carry.
            FileCache.writeFile("{\"ok\":true,\"sid\":\"sid-A\",\"rid\":\"rid-A\"}", FileCache.getRecordingInfoFile(true, "CACHED_A", "0"));
            // Keyed by request path, this makes the next check request answer 500; the second test
            // expects exactly one session to stay on disk because of it.
            backend.failOnce.put("/rec/check/mobile/", 500);

            Smartlook.setup(app, "test-key");
            // Stops after 20 s or once one folder remains. Each pass advances 100 ms of
            // main-looper time, then sleeps 25 ms of real time so the background upload threads
            // can run.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && left.size() != 1; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
                // Each new upload is checked before it is named: every session sent before it must
                // already have lost its folder, otherwise overlapped is set.
                while (sentInOrder.size() < backend.uploads.size()) { // a session's upload: those sent before it are gone
                    for (String sent : sentInOrder) overlapped |= folder(sent).exists();
                    String data = backend.uploads.get(sentInOrder.size()).eventData;
                    sentInOrder.add(NAMES.stream().filter(data::contains).findFirst().orElse("?"));
                }
                // Rebuilt on every pass, so it reflects the folders present now rather than ones
                // seen earlier.
                left.clear();
                for (String name : NAMES) if (folder(name).exists()) left.add(name);
            }
            backend.stop();
            done = true;
        }
        // A later test calling flow() skips the body and only checks that the first run finished.
        assertTrue("the flow ran to its end", done);
    }

    /**
     * Session folder as FileCache lays it out; its existence is the test's sign that a session is
     * still cached.
     */
    private static File folder(String name) {
        return FileCache.getSessionFolder(true, false, name);
    }

    /** Record 0 of a session as a run leaves it: two frames with config_raw.txt, session.txt, one analytics batch. */
    private static void writeEarlierSession(String name) throws Exception {
        // One blank 64 x 48 frame, saved twice as images 0 and 1 of record 0.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        List<VideoChunk> chunks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            FileCache.INSTANCE.saveBitmap(frame, 30, FileCache.getImageFile(true, name, 0, i));
            // The second argument is the chunk's duration: two chunks of 500 ms sum to the 1000
            // that the upload's duration is later asserted to be.
            chunks.add(new VideoChunk(i, 500, 500L * (i + 1)));
        }
        FileCache.writeFile(new Gson().toJson(chunks), FileCache.getRawConfigFile(true, name, 0));
        RecordingData record = new RecordingData(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), System.currentTimeMillis() - 1000, name, 0, System.currentTimeMillis() - 1000);
        // Record file for record 0, with empty lists and stamped one second in the past.
        FileCache.writeFile(new Gson().toJson(record), FileCache.getSessionFileByRecord(true, name, 0));
        // One custom event whose name and id contain the session name, so the upload carrying it
        // can be told apart from the other sessions' uploads.
        FileCache.writeFile("[{\"name\":\"event_of_" + name + "\",\"id\":\"" + name + "\",\"createdAt\":1,\"duration\":-1,\"sourceType\":\"mobile\",\"type\":\"custom\"}]",
                FileCache.getAnalyticsDataFileByIndex(true, name, 0));
    }

    @Test
    public void cachedSessionsAreSentOneAfterAnotherThenDeleted() throws Exception {
        flow();
        // Three cached sessions with one refused by the failed check leave two uploads, and
        // CACHED_A, which has stored responses, is among them.
        assertEquals(2, sentInOrder.size());
        assertTrue(sentInOrder.contains("CACHED_A"));
        assertFalse(overlapped);
        for (int i = 0; i < 2; i++) { // each session's recording, then its events
            ReplacementBackend.Upload upload = backend.uploads.get(i);
            assertTrue(upload.video.length > 0);
            // Two chunks of 500 ms each, from writeEarlierSession.
            assertEquals(1000, upload.duration);
            // Uploads and event batches line up by index: each batch's query rid matches the
            // upload at the same position.
            assertEquals(upload.rid, backend.eventBatches.get(i).getAsJsonObject("query").get("rid").getAsString());
            assertTrue(backend.eventBatches.get(i).toString().contains("event_of_" + sentInOrder.get(i)));
            if (sentInOrder.get(i).equals("CACHED_A")) assertEquals("rid-A", upload.rid); // its stored responses
            else assertNotNull(upload.sid); // fresh ones: a rid the replacement issued
        }
        assertEquals(2, backend.eventBatches.size());
        assertEquals(1, backend.inits.size());
        assertFalse(folder(sentInOrder.get(0)).exists() || folder(sentInOrder.get(1)).exists());
    }

    @Test
    public void aCachedSessionWhoseCheckFailsIsKeptAndTheNextOneSent() throws Exception {
        flow();
        // The session refused by the failed check is the one whose folder remains.
        assertEquals(1, left.size());
        String kept = left.get(0);
        assertNotEquals("CACHED_A", kept);
        assertEquals(1, backend.checks.size()); // the failed check, answered with HTTP 500, is not kept
        assertTrue(FileCache.getImageFile(false, kept, 0, 1).exists());
        assertTrue(FileCache.getSessionFileByRecord(false, kept, 0).exists());
        assertTrue(FileCache.getAnalyticsFolder(true, false, kept, "0").list().length > 0);
    }
}
