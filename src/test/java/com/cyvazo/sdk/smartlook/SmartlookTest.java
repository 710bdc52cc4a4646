/*
 * One Robolectric test with native graphics drives the SDK as a host app does: setup, then
 * LoginActivity, HomeActivity and LoginActivity again through their lifecycle, ending with the app
 * leaving the foreground. Between steps it checks live state (the display size, frame metrics, the
 * record counter). It then checks the files written for records 0 and 1, including masking in a
 * JPEG frame, and last the events the replacement backend received. waitFor polls, with or without
 * idling the main looper, wherever work finishes asynchronously.
 */
package com.cyvazo.sdk.smartlook;

import static com.cyvazo.example.SmartlookExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.View;
import android.view.Window;

import com.cyvazo.backend.ReplacementBackend;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.framerate.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.FrameMetricsBuilder;

// The start as an app joins it (Smartlook.setup, then activities): one run through two screens and back.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartlookTest {

    @Test
    public void anAppStartsTheSdkAndGoesThroughItsScreens() throws Exception {
        // startDevice is given the Wi-Fi network type and returns the backend whose check requests
        // and event batches are asserted below.
        ReplacementBackend backend = startDevice(ConnectivityManager.TYPE_WIFI);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Smartlook.setup(RuntimeEnvironment.getApplication(), "test-key");
        // assertNotSame compares references, so any handler other than the previous one passes.
        assertNotSame("CrashHandler installed", before, Thread.getDefaultUncaughtExceptionHandler());

        // loginStart and loginStarted bracket the activity's setup, as loginStop and loginStopped
        // later bracket its stop, to bound the reported screen time from both sides.
        long loginStart = System.currentTimeMillis();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        long loginStarted = System.currentTimeMillis();
        // This is non-null only after onActivityStarted ran, so it shows the lifecycle handler is
        // registered.
        assertNotNull("DisplaySize registered", DisplayInfoHolder.getScreenLifecycleHandler().getPoint());
        EventTracker tracker = DisplayInfoHolder.getTracker();
        // Registered here and tracked only after runFor(2000), which the duration check at the end
        // relies on.
        tracker.registerEventProperties("checkout", new JSONObject().put("step", "cart"));

        // frame metrics follow the started window: a frame is summed and marks the window's last frame
        Window window = login.get().getWindow();
        Long windowStart = FrameMetricsCollector.INSTANCE.getWindowStart(window);
        assertNotNull(windowStart);
        runFor(2000);
        // The first check request carries the key given to setup.
        assertEquals("the session's check request", "test-key", backend.checks.get(0).get("key").getAsString());
        // 20_000_000 ns is 20 ms. After the looper is idled, one frame is counted with a render
        // duration of 20, and the window start has moved to at least its old value plus the 2000
        // ms run.
        shadowOf(window).reportOnFrameMetricsAvailable(
                new FrameMetricsBuilder().setMetric(FrameMetrics.DRAW_DURATION, 20_000_000L).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FrameMetricsCollector.INSTANCE.buildStats().getFrameCount());
        assertEquals(20f, FrameMetricsCollector.INSTANCE.buildStats().getRenderDuration(), 0.01f);
        assertTrue(FrameMetricsCollector.INSTANCE.getWindowStart(window) >= windowStart + 2000);

        // a tap, custom events with merged properties, a timed event
        tap(login.get(), 200, 180);
        // The expected props at the end show plan=pro in all three custom events, next to each
        // event's own properties.
        tracker.updateProperties(new JSONObject().put("plan", "pro"), false);
        tracker.trackEventWithProperties("login_clicked", new JSONObject().put("method", "password"));
        Bundle bundle = new Bundle();
        bundle.putString("to", "mail");
        tracker.trackEventWithBundle("shared", bundle);
        tracker.trackEvent("checkout");
        AtomicLong recordStart = DisplayInfoHolder.getVideoCaptureHandler().getRecordStartTime();
        // Idles until recording has begun and lasted past the minimum batch duration, so the
        // coming screen change closes record 0.
        waitFor(() -> recordStart.get() != 0
                && System.currentTimeMillis() - recordStart.get() > SdkSettings.INSTANCE.getMinBatchDuration(), true);

        // a screen change after the minimum batch time closes record 0 and starts record 1
        login.pause();
        // HomeActivity is set up before LoginActivity stops, the order of a real screen change, so
        // the started count never drops to zero.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        long loginStop = System.currentTimeMillis();
        login.stop();
        long loginStopped = System.currentTimeMillis();
        String session = DisplayInfoHolder.getSessionHandler().getSessionId();
        File images = FileCache.getVideoImagesFolder(true, false, session, "0");
        // The appearance of config_raw.txt is taken to mean record 0's frames are written, and
        // sleeping leaves the main looper untouched.
        waitFor(() -> new File(images, "config_raw.txt").exists(), false);
        assertEquals(1, DisplayInfoHolder.getSessionHandler().getRecordCounter());
        assertEquals("stats consumed when the record closed", 0, FrameMetricsCollector.INSTANCE.buildStats().getFrameCount());

        // session.txt under files/sessions/<session>/session/0/
        File sessionTxt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sessions/" + session + "/session/0/session.txt");
        assertEquals(sessionTxt.getPath(), FileCache.getSessionFileByRecord(false, session, 0).getPath());
        JsonObject record0 = JsonParser.parseString(new String(Files.readAllBytes(sessionTxt.toPath()))).getAsJsonObject();
        assertEquals(session, record0.get("sessionName").getAsString());
        assertTrue(record0.get("active_views").toString().contains("\"name\":\"LoginActivity\",\"type\":\"activity\",\"action\":\"start\""));
        assertEquals("started, paused, next screen: one orientation", 1, record0.getAsJsonArray("orientation_events").size());
        // the tap on the activity window
        assertTrue(record0.getAsJsonArray("multitouches").toString().contains("{\"x\":200,\"y\":180,\"id\":0}"));

        // JPEG frames with config.txt and config_raw.txt; the EditText masked
        assertTrue(Files.readAllLines(new File(images, "config.txt").toPath()).contains("fileName '0.jpg'"));
        JsonArray chunks = JsonParser.parseString(new String(Files.readAllBytes(new File(images, "config_raw.txt").toPath()))).getAsJsonArray();
        // a_4 of the first chunk names the first frame file.
        assertEquals("0.jpg", chunks.get(0).getAsJsonObject().get("a_4").getAsString());
        Bitmap frame;
        try (InputStream in = new FileInputStream(new File(images, "0.jpg"))) {
            frame = BitmapFactory.decodeStream(in);
        }
        View editText = login.get().findViewById(EDIT_TEXT_ID);
        int[] at = new int[2];
        editText.getLocationOnScreen(at);
        View root = editText.getRootView();
        // Maps the EditText's centre from root-view pixels to frame pixels: a centre x of 540 on a
        // 1080-wide root with a 540-wide frame gives 270.
        int x = (at[0] + editText.getWidth() / 2) * frame.getWidth() / root.getWidth();
        int y = (at[1] + editText.getHeight() / 2) * frame.getHeight() / root.getHeight();
        // A brightness under 20 of 255 is near black; a pixel two rows above the bottom at the
        // same x, outside the EditText, must stay near white.
        assertTrue("EditText masked", brightness(frame.getPixel(x, y)) < 20);
        assertTrue("the rest not", brightness(frame.getPixel(x, frame.getHeight() - 2)) > 200);

        // a screen change before the minimum batch time stays in record 1
        home.pause();
        // This change comes before the minimum batch duration has passed again, so no record 2 is
        // started.
        ActivityController<LoginActivity> login2 = Robolectric.buildActivity(LoginActivity.class).setup();
        home.stop();
        runFor(1000);
        // The started count goes from 1 to 0 here, so the session closes.
        login2.pause().stop(); // the app leaves the foreground: the session closes
        String record1 = new String(Files.readAllBytes(FileCache.getSessionFileByRecord(false, session, 1).toPath()));
        assertTrue(record1.contains("\"name\":\"HomeActivity\",\"type\":\"activity\",\"action\":\"stop\""));
        assertTrue(record1.contains("\"name\":\"LoginActivity\",\"type\":\"activity\",\"action\":\"start\""));
        assertFalse(FileCache.getSessionFileByRecord(false, session, 2).exists());
        // The stopped window has no start time left in frame metrics.
        assertNull(FrameMetricsCollector.INSTANCE.getWindowStart(login2.get().getWindow()));

        // custom and view events: what reached the replacement's events URL
        waitFor(() -> count(backend, "url_exit") == 3, true);
        JsonObject loginClicked = find(backend, "login_clicked", "custom");
        assertEquals(JsonParser.parseString("{\"method\":\"password\",\"plan\":\"pro\"}"), loginClicked.get("props"));
        assertEquals(JsonParser.parseString("{\"to\":\"mail\",\"plan\":\"pro\"}"), find(backend, "shared", "custom").get("props"));
        JsonObject checkout = find(backend, "checkout", "custom");
        assertEquals(JsonParser.parseString("{\"step\":\"cart\",\"plan\":\"pro\"}"), checkout.get("props"));
        assertTrue("timed event: registered to tracked", checkout.get("duration").getAsLong() >= 2000);
        assertEquals(-1, find(backend, "Screen", "url").get("duration").getAsLong());
        long shown = 0; // the first LoginActivity's (the second one's is shorter)
        for (JsonElement e : events(backend)) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("type").getAsString().equals("url_exit") && event.get("pageUrl").getAsString().equals("LoginActivity")) {
                shown = Math.max(shown, event.get("duration").getAsLong());
            }
        }
        // The screen time must lie between the inner interval (setup finished to stop begun) and
        // the outer one (setup begun to stop finished), for example 5000 ≤ shown ≤ 5100.
        assertTrue("url_exit with the time the screen was shown", shown >= loginStop - loginStarted && shown <= loginStopped - loginStart);
        backend.stop();
    }

    private static int brightness(int pixel) {
        // The average of the red, green and blue bytes of an ARGB int, from 0 to 255; alpha is
        // ignored.
        return ((pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff)) / 3;
    }

    /** Waits a while; with the main looper idled (HTTP answers) or not (an answer would remove the record's files). */
    private static void waitFor(BooleanSupplier condition, boolean idle) throws InterruptedException {
        // At most 200 polls; without idling that is 200 × 50 ms, about 10 s, before the test
        // fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            if (idle) runFor(100); else Thread.sleep(50);
        }
    }

    private static JsonArray events(ReplacementBackend backend) {
        JsonArray all = new JsonArray();
        // Events are copied out while the list's monitor is held, and callers iterate the copy.
        synchronized (backend.eventBatches) {
            for (JsonObject batch : backend.eventBatches) all.addAll(batch.getAsJsonArray("events"));
        }
        return all;
    }

    private static int count(ReplacementBackend backend, String type) {
        int n = 0;
        for (JsonElement e : events(backend)) if (e.getAsJsonObject().get("type").getAsString().equals(type)) n++;
        return n;
    }

    private static JsonObject find(ReplacementBackend backend, String name, String type) {
        for (JsonElement e : events(backend)) {
            JsonObject event = e.getAsJsonObject();
            // Returns the first event that matches both name and type.
            if (event.get("name").getAsString().equals(name) && event.get("type").getAsString().equals(type)) return event;
        }
        // The failure message lists every received event.
        throw new AssertionError("no " + type + " event " + name + " in " + events(backend));
    }
}
