/*
 * Drives one session through the SDK start with SmartlookExample's LoginActivity and checks what
 * the session tracker and event tracker record along the way. A default uncaught-exception handler
 * of the test's own is installed before setup, so the SDK's crash handler can be seen passing
 * crashes on to it. Masking, property merging and the record's selectors and orientations are
 * checked against the trackers. The focus and error events are read back from record 0's analytics
 * files after the crash closes the session. At the end the crash handler is uninstalled and
 * Robolectric's handler is restored.
 */
package com.cyvazo.sdk.smartlook.analytics;

import static com.cyvazo.example.SmartlookExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.cyvazo.backend.ReplacementBackend;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingEvent;
import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.SensitiveViewMasker;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

// One session through the start: masked views, event properties, selectors and focus, orientations, then a crash.
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    @Test
    public void propertiesSelectorsOrientationsAndACrash() throws Exception {
        ReplacementBackend backend = startDevice(ConnectivityManager.TYPE_WIFI);
        // Robolectric's own handler, put back at the end.
        Thread.UncaughtExceptionHandler robolectric = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seenByApp = new ArrayList<>();
        Thread.UncaughtExceptionHandler app = (thread, e) -> seenByApp.add(e);
        // Installed before Smartlook.setup, so the handler the SDK installs finds this one as the
        // previous handler; the uninstall check at the end relies on that.
        Thread.setDefaultUncaughtExceptionHandler(app);
        Smartlook.setup(RuntimeEnvironment.getApplication(), "test-key");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        SessionTracker sessions = DisplayInfoHolder.getSessionHandler();
        // Kept because the tracker's current id becomes "" once the crash closes the session,
        // while the session's files stay under this id.
        String session = sessions.getSessionId();
        EventTracker tracker = DisplayInfoHolder.getTracker();
        assertFalse("an empty SDK folder with plenty of free storage is not low on space", FileCache.isLowDiskSpace());

        // masking, as VideoRecorder asks for it: EditText and listed views masked, whitelisted views not
        View editText = login.get().findViewById(EDIT_TEXT_ID);
        // The view next to the EditText in LoginActivity's layout; only the addView call makes it
        // masked.
        View button = ((ViewGroup) editText.getParent()).getChildAt(1);
        sessions.addView(button);
        assertEquals(Set.of(editText, button), masked(login.get(), sessions));
        sessions.addFragmentView(editText);
        assertEquals(Set.of(button), masked(login.get(), sessions));

        // properties: the event's own beat global ones, global ones beat session ones; global ones can change,
        // session ones keep their first value; removeProperty drops a key from both; reset drops them all
        // but not the properties registered for a timed event
        tracker.updateProperties(new JSONObject().put("plan", "free").put("lang", "en"), false);
        tracker.updateProperties(new JSONObject().put("plan", "pro"), false);
        tracker.updateProperties(new JSONObject().put("lang", "cs").put("user", "u1").put("tier", "a"), true);
        tracker.updateProperties(new JSONObject().put("user", "u2"), true);
        tracker.registerEventProperties("paid", new JSONObject().put("step", "pay"));
        // Worked through: the false calls leave the global props at plan=pro and lang=en, because
        // plan is overwritten. The true calls leave the session props at lang=cs, user=u1 and
        // tier=a, because user=u2 is ignored. "merged" then takes plan=trial from itself, lang=en
        // from the global props over cs, and user and tier from the session props.
        tracker.trackEventWithProperties("merged", new JSONObject().put("plan", "trial"));
        assertEquals(JsonParser.parseString("{\"plan\":\"pro\",\"lang\":\"en\"}"),
                JsonParser.parseString(InitResponseStore.getAnalyticsGlobalProps()));
        // After this neither map has lang, so "removed" carries only plan, user and tier.
        tracker.removeProperty("lang");
        tracker.trackEvent("removed");
        // Global and session props are both dropped, so "paid" carries only the step registered
        // for it.
        tracker.reset();
        assertNull(InitResponseStore.getAnalyticsGlobalProps());
        tracker.trackEvent("paid");
        List<Map<String, Object>> props = new ArrayList<>();
        // Custom events stored for record 0 of the session, in the order they were tracked.
        for (Event event : tracker.getCustomEventsForSession(session, 0)) props.add(event.getProperties());
        assertEquals(List.of(map("plan", "trial", "lang", "en", "user", "u1", "tier", "a"), // merged
                map("plan", "pro", "user", "u1", "tier", "a"), map("step", "pay")), props); // removed, paid

        // selectors in the record; focus lost gives a `focus` SelectorEvent with the focus' duration
        long focused = System.currentTimeMillis();
        // Focus is gained on the password EditText; the 300 ms run before addDelayedEvent gives
        // the focus event's duration its lower bound.
        sessions.handleRecordingEvent(new RecordingEvent("LoginActivity", "password", "LinearLayout/EditText"));
        runFor(300);
        sessions.addDelayedEvent(new RecordingEvent("LoginActivity", "password", "LinearLayout/EditText"));
        long focusLost = System.currentTimeMillis();
        sessions.addRecordingEvent(new RecordingEvent("LoginActivity", "Log in", "LinearLayout/Button"));

        // orientation: recorded at start and pause, a repeated one dropped
        login.pause();
        // The first pause records rotation 0. The rotated display makes the next pause record 1,
        // and the last pause repeats 1 and is dropped, leaving [0,1].
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        login.resume().pause();
        login.resume().pause();

        // an uncaught exception
        IllegalStateException crash = new IllegalStateException("boom");
        // Thrown on a new thread so it reaches the default uncaught-exception handler; join waits
        // for the handlers to finish before the assertions run.
        Thread crashing = new Thread(() -> { throw crash; });
        crashing.start();
        crashing.join();
        assertEquals("the previous handler still runs", List.of(crash), seenByApp);
        assertEquals("session closed", "", sessions.getSessionId());
        assertTrue(sessions.getSession(session).isClosing());
        assertTrue("with no session open, the closed one still counts", sessions.isSessionActive());
        IllegalStateException again = new IllegalStateException("again");
        Thread crashingAgain = new Thread(() -> { throw again; });
        crashingAgain.start();
        crashingAgain.join();
        assertEquals("a crash with no session open still reaches the previous handler", List.of(crash, again), seenByApp);
        // Record 0's session file, read after the crash has closed the session.
        JsonObject record = JsonParser.parseString(new String(Files.readAllBytes(
                FileCache.getSessionFileByRecord(false, session, 0).toPath()))).getAsJsonObject();
        assertEquals(3, record.getAsJsonArray("selectors").size());
        // Only the last path segment of the selector name is compared.
        assertEquals("EditText", record.getAsJsonArray("selectors").get(0).getAsJsonObject().get("selectorName")
                .getAsString().replaceAll(".*/", ""));
        // The regex reduces each {"time":…,"orientation":d} entry to its digit, so [0,1] means one
        // entry per orientation, in that order.
        assertEquals("[0,1]", record.getAsJsonArray("orientation_events").toString().replaceAll("\\{\"time\":\\d+,\"orientation\":(\\d)}", "$1"));
        // Both ways of naming record 0's analytics folder must agree, because the events below are
        // read back through the first one.
        assertEquals(FileCache.getAnalyticsFolder(true, false, session, "0").getPath(), FileCache.getAnalyticsFolderByIndex(false, session, 0).getPath());
        Event focus = null, error = null;
        for (Event event : FileCache.loadAnalyticsEvents(FileCache.getAnalyticsFolder(true, false, session, "0"))) {
            if (event.getType().equals("focus")) focus = event;
            if (event.getType().equals("error")) error = event;
        }
        // The elements run from the view's class, to its id, to the screen.
        assertEquals(List.of("EditText", "password", "LoginActivity"), focus.getElements());
        // At least the 300 ms waited, and at most the wall time from focus gained to focus lost.
        assertTrue(focus.getDuration() >= 300 && focus.getDuration() <= focusLost - focused);
        // The error event holds the exception's toString followed by its stack frames.
        assertTrue(error.getValue().startsWith("java.lang.IllegalStateException: boom\n\tat "));

        login.stop(); // the app lives on (its handler let it): leaving the foreground finds no session to close

        // Uninstalling must make the test's handler the default again, which shows the SDK kept it
        // as its previous handler.
        DisplayInfoHolder.getCrashTrackingHandler().uninstall();
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(robolectric);
        backend.stop();
    }

    /**
     * Runs the masker over the activity's whole view tree with the tracker's listed views,
     * fragment views and excluded classes, and returns the views whose rects it would mask.
     */
    private static Set<View> masked(Activity activity, SessionTracker sessions) {
        Set<View> views = new HashSet<>();
        // A raw cast to the element type that findSensitiveRects takes.
        @SuppressWarnings("unchecked") List<Class<?>> classes = (List) sessions.getExcludedClasses();
        for (SensitiveViewMasker.ViewMapKey key : SensitiveViewMasker.INSTANCE.findSensitiveRects(activity.getWindow().getDecorView(),
                sessions.getViewRefs(), sessions.getFragmentViewRefs(), classes).keySet()) {
            views.add(key.getView());
        }
        return views;
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws on the missing value.
     */
    private static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
