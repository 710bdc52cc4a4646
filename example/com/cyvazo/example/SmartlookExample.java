/*
 * Runs the SDK end to end under Robolectric. startDevice starts the back end's replacement,
 * publishes its URL as the smartlook.host system property, and shadows a connected network and a
 * disk. run calls startDevice before Smartlook.setup, so the property and shadows are in place
 * before any SDK code runs. It then drives two activities, advancing the main looper with runFor
 * and touching with tap. printRecord reads record 0's session.txt and image folder through
 * FileCache, and samples pixels of one frame.
 */
package com.cyvazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.backend.ReplacementBackend;
import com.cyvazo.sdk.smartlook.Smartlook;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

// An example app, with Robolectric as its host: sets the SDK up against the back end's replacement,
// goes through two screens, taps, tracks a custom event, and prints what the SDK wrote and sent.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartlookExample {

    /**
     * Id given to the password field so printRecord can find it again with findViewById after the
     * login screen has been left.
     */
    public static final int EDIT_TEXT_ID = 1;

    /**
     * A vertical column of two 400x120 views: the field fills y 0 to 120 of the layout and the
     * button 120 to 240, so the tap at y=180 in run aims at the button.
     */
    public static class LoginActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText password = new EditText(this);
            password.setId(EDIT_TEXT_ID);
            // Gives the field visible content, whose centre pixel printRecord later samples from a
            // captured frame.
            password.setText("secret password");
            layout.addView(password, new LinearLayout.LayoutParams(400, 120));
            Button button = new Button(this);
            button.setText("Log in");
            layout.addView(button, new LinearLayout.LayoutParams(400, 120));
            setContentView(layout);
        }
    }

    /**
     * The second screen; opening it while LoginActivity pauses and stops ends the first record in
     * run.
     */
    public static class HomeActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("Welcome home");
            setContentView(text);
        }
    }

    /** The device: the back end's replacement as the SDK's host, a network of the given type, a 1 GiB disk half free. */
    public static ReplacementBackend startDevice(int networkType) throws java.io.IOException {
        ReplacementBackend backend = ReplacementBackend.start();
        System.setProperty("smartlook.host", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, the network type passed in (TYPE_WIFI in run), subtype
        // 0, available, and the plain state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        // With ShadowStatFs's 4096-byte blocks, 262144 blocks make 1 GiB, and 131072 free and
        // available blocks make half of it.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 131072, 131072);
        return backend;
    }

    /** Lets time pass while the main looper runs, as on a device. */
    public static void runFor(long millis) throws InterruptedException {
        // Loops on wall-clock time. Each pass moves the main looper's clock 50 ms and runs what is
        // due, then sleeps 50 ms so background threads also get real time; 3000 ms is about 60
        // passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    public static void tap(Activity activity, float x, float y) {
        // Down and up share one position; the up is stamped 80 ms after the down, so the pair
        // reads as a short tap.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0);
        // Dispatches through the window's callback rather than to a view, so the events take the
        // path real touches take from the window.
        activity.getWindow().getCallback().dispatchTouchEvent(down);
        activity.getWindow().getCallback().dispatchTouchEvent(up);
    }

    /**
     * Prints record 0's stored data for a session, then maps the given view's centre into the
     * frame's pixel space and prints two pixel values.
     */
    static void printRecord(String session, int record, View editText) throws Exception {
        System.out.println("=== Session " + session + ", record " + record);
        File sessionTxt = FileCache.getSessionFileByRecord(false, session, record);
        System.out.println("session.txt: " + new String(Files.readAllBytes(sessionTxt.toPath())));
        File images = FileCache.getVideoImagesFolder(true, false, session, String.valueOf(record));
        // The record's image folder must exist here; list returns null for a missing folder.
        String[] names = images.list();
        Arrays.sort(names);
        for (String name : names) {
            System.out.println(name + " (" + new File(images, name).length() + " bytes)");
        }
        File lastFrame = new File(images, "0.jpg");
        Bitmap frame;
        try (java.io.InputStream in = new java.io.FileInputStream(lastFrame)) {
            frame = BitmapFactory.decodeStream(in);
        }
        int[] at = new int[2];
        editText.getLocationOnScreen(at);
        View root = editText.getRootView();
        // Screen coordinates are scaled by frame size over root size, multiplying before the
        // integer division. For example, a centre at x=200 on a 480-wide root with a 240-wide
        // frame gives 200*240/480 = 100.
        int x = (at[0] + editText.getWidth() / 2) * frame.getWidth() / root.getWidth();
        int y = (at[1] + editText.getHeight() / 2) * frame.getHeight() / root.getHeight();
        // The second sample is taken two rows above the frame's bottom edge, in the same column as
        // the field's centre.
        System.out.println(lastFrame.getName() + " " + frame.getWidth() + "x" + frame.getHeight()
                + ": pixel at the EditText's centre = #" + Integer.toHexString(frame.getPixel(x, y))
                + ", below it = #" + Integer.toHexString(frame.getPixel(x, frame.getHeight() - 2)));
    }

    @Test
    public void run() throws Exception {
        // Setting EXAMPLE_LOG sends Robolectric's android.util.Log output to standard out.
        if (System.getenv("EXAMPLE_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        ReplacementBackend backend = startDevice(ConnectivityManager.TYPE_WIFI);
        Smartlook.setup(RuntimeEnvironment.getApplication(), "example-api-key");

        // setup() takes the activity through create, start, resume and visible, so the lifecycle
        // callbacks registered by Smartlook.setup see it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        runFor(3000);
        tap(login.get(), 200, 180);
        // Tracks a custom event right after the tap, with the properties {"method":"password"}.
        DisplayInfoHolder.getTracker().trackEventWithProperties("login_clicked", new JSONObject().put("method", "password"));
        runFor(6000);

        // Pause the old screen, set up the new one, then stop the old one, in the order Android
        // uses when one activity replaces another.
        login.pause();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        login.stop();
        // Read after the switch, while the session is still open.
        String session = DisplayInfoHolder.getSessionHandler().getSessionId();
        Thread.sleep(3000); // record 0 closes and renders; its upload's answer waits for the main looper
        // The stopped activity's views still exist, so the field's position can be measured for
        // the frame mapping.
        printRecord(session, 0, login.get().findViewById(EDIT_TEXT_ID));

        runFor(3000);
        home.pause().stop(); // the app leaves the foreground: the session closes
        // Gives the closed session time, in both looper and real time, to be handled before the
        // report is read.
        runFor(8000);

        System.out.println("=== What reached the back end's replacement\n" + backend.report());
        // Stopped last, after its report has been printed.
        backend.stop();
    }
}
