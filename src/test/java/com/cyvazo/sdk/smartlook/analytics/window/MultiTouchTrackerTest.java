/*
 * Feeds hand-built MotionEvents to a MultiTouchListener and logs each gesture it reports as tap,
 * scroll, multitouch or release, with its points. touch() creates each event at a screen position
 * and then shifts it into view coordinates. The logged points are the screen positions, which
 * shows that the listener reports raw coordinates. A separate test drives TouchWindowCallback
 * through proxies that log which callback methods are called.
 */
package com.cyvazo.sdk.smartlook.analytics.window;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.TouchPoint;
import com.cyvazo.sdk.smartlook.analytics.touch.MultiTouchListener;
import com.cyvazo.sdk.smartlook.analytics.window2.TouchWindowCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Screen 400 x 300 px: diagonal 500, so a gesture stops being a tap after 15 px and scrolls every 35 px.
// Touches arrive as a View.OnTouchListener sees them: view-local, the view sitting at (10, 20) on screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h300dp-mdpi")
public class MultiTouchTrackerTest {
    /**
     * Gesture callbacks and proxy calls, in arrival order, for the test's assertions.
     */
    private final List<String> log = new ArrayList<>();
    private MultiTouchListener listener;
    private View view;

    @Before
    public void setUp() {
        SdkSettings.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
        view = new View(RuntimeEnvironment.getApplication());
        // The wrapped touch listener consumes every event; touch() asserts that its true comes
        // back through.
        listener = new MultiTouchListener((v, e) -> true, gestures);
    }

    /**
     * Each callback logs its kind followed by the event's points, as formatted by points().
     */
    private final WindowTracker.GestureListener gestures = new WindowTracker.GestureListener() {
        public void onTap(FragmentEvent e) { log.add("tap" + points(e)); }
        public void onScroll(FragmentEvent e) { log.add("scroll" + points(e)); }
        public void onMultiTouch(FragmentEvent e) { log.add("multitouch" + points(e)); }
        public void onRelease(FragmentEvent e) { log.add("release" + points(e)); }
    };

    @Test
    public void theWrappedWindowCallbackStartsTypedActionModes() {
        // One handler serves both proxies, so a call on either the app's window callback or the
        // action-mode callback lands in log.
        InvocationHandler asked = (proxy, method, args) -> { log.add(method.getName()); return null; };
        Window.Callback app = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Window.Callback.class}, asked);
        ActionMode.Callback mode = (ActionMode.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ActionMode.Callback.class}, asked);
        // An empty WindowLifecycle and a reference to null.
        new TouchWindowCallback(app, gestures, new WindowTracker.WindowLifecycle() {}, new WeakReference<>(null))
                .onWindowStartingActionMode(mode, ActionMode.TYPE_FLOATING);
        assertEquals(List.of("onWindowStartingActionMode"), log);
    }

    @Test
    public void gestureWithinTheSlopIsATapAtItsDownPosition() {
        touch(ACTION_DOWN, 100, 100);
        // sqrt(8² + 6²) = 10 px from the down point, under the 15 px slop.
        touch(ACTION_MOVE, 108, 106); // 10 px
        touch(ACTION_UP, 108, 106);
        // Down at view position (100, 100) plus the view's (10, 20) offset gives screen position
        // (110, 120).
        assertEquals(List.of("tap [110,120#0]"), log);
    }

    @Test
    public void gesturePastTheSlopScrollsWhileMovingAndOnRelease() {
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 120, 100); // 20 px: no longer a tap, not yet a scroll
        assertTrue(log.isEmpty());
        // 40 px from the down point passes the 35 px step, so a scroll is reported at 140 + 10 =
        // 150.
        touch(ACTION_MOVE, 140, 100); // 40 px
        touch(ACTION_UP, 145, 100);
        // Lifting at 145 reports a last scroll at 155, because the gesture is still past the slop.
        assertEquals(List.of("scroll [150,120#0]", "scroll [155,120#0]"), log);
    }

    @Test
    public void secondFingerIsMultitouchItsLiftAReleaseAndTheStillGestureATapOfBoth() {
        touch(ACTION_DOWN, 100, 100);
        // Index 1 in the action's pointer-index bits marks the second finger as the one going
        // down.
        touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 150);
        touch(ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 150);
        touch(ACTION_UP, 100, 100);
        // No finger moved, so once both lift, the gesture still ends as a tap carrying both
        // points. The second finger at (200, 150) becomes screen position (210, 170).
        assertEquals(List.of("multitouch [110,120#0, 210,170#1]", "release [110,120#0, 210,170#1]",
                "tap [110,120#0, 210,170#1]"), log);
    }

    private void touch(int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer, and each pointer's id equals its
        // index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + 10;
            coords[i].y = xy[2 * i + 1] + 20;
        }
        // Built at screen positions, with downTime and eventTime both 0, a precision of 1 on both
        // axes and no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        event.offsetLocation(-10, -20); // raw stays on screen, x/y become view-local
        assertTrue(listener.onTouch(view, event)); // the wrapped listener still gets it
    }

    private static String points(FragmentEvent event) {
        List<String> out = new ArrayList<>();
        for (TouchPoint p : event.getPoints()) {
            out.add(p.getX() + "," + p.getY() + "#" + p.getId());
        }
        // The leading space and List's own "[a, b]" brackets give the "tap [110,120#0]" shape.
        return " " + out;
    }
}
