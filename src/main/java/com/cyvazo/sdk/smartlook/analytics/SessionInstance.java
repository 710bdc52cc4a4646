/*
 * Holds the state of one analytics session. It collects view, selector, keyboard, multitouch and
 * orientation events into lists. closeSession snapshots those lists into a RecordingData object,
 * writes it as JSON to a cache file for the current record, and begins the next record.
 * recordCounter numbers the records. The check response (settings) and the per-record init
 * responses are cached to files and decide which records are uploaded and whether video or only
 * images may be captured. While a snapshot is being built, the busy flag makes the event adders
 * drop their input.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.View;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.capture.model.ActiveView;
import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.OrientationEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingData;
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingEvent;
import com.cyvazo.sdk.smartlook.analytics.framerate.FrameMetricsCollector;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.ActivityNames;
import com.cyvazo.sdk.smartlook.analytics.render.SessionStore;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.DebugLog;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.IdGenerator;
import com.cyvazo.sdk.smartlook.util.JsonFormatter;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class SessionInstance {

    private static final String TAG = "SessionInstance";
    private ArrayList<ActiveView> activeViews = new ArrayList<>();
    private ArrayList<RecordingEvent> selectors = new ArrayList<>();
    private ArrayList<KeyboardEvent> keyboardEvents = new ArrayList<>();
    private ArrayList<FragmentEvent> multitouches = new ArrayList<>();
    private ArrayList<com.cyvazo.sdk.smartlook.analytics.capture.model.OrientationEvent> orientationEvents = new ArrayList<>();
    /**
     * Holds the current activity without keeping it from being garbage collected; it stays null
     * until onActivityStarted runs.
     */
    private WeakReference<Activity> weakActivity = null;

    private String sessionName;
    /**
     * Start of the current record in epoch milliseconds. The value 0 means startSession has not
     * run yet, which is how startSession detects its first call.
     */
    private long start = 0;
    /**
     * Stays 0 until setVideoStart accepts a value; closeSession puts it back to 0 for each new
     * record.
     */
    private long videoStart = 0;
    private long focusStart = 0;
    private CheckResponse settings;
    /**
     * Keyed by the record index as a decimal string ("0", "1", ...), so the keys line up with
     * recordCounter.
     */
    private HashMap<String, InitResponse> initResponses = new HashMap<>();
    private String sessionId = null;
    private boolean isClosing = false;
    /**
     * Index of the record currently being collected; each closeSession call increments it once.
     */
    private int recordCounter = 0;
    private boolean isBackgroundSession = false;
    /**
     * Latest start time of each view name, which computeDuration uses to turn a later event into a
     * duration.
     */
    private HashMap<String, Long> eventStarts = new HashMap<>();

    /**
     * True while closeSession builds its snapshot; the event adders return without adding while it
     * is set.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    public SessionInstance(boolean isBackground) {
        sessionName = IdGenerator.generateSalt();
        isBackgroundSession = isBackground;
    }

    /**
     * Returns -1 for "start" actions and for names with no recorded start; otherwise it returns
     * the elapsed time, e.g. a start at 1000 and an end at 1500 gives 500.
     */
    private long computeDuration(Long time, String name, String action) {
        long duration = -1;
        if (action.equals("start")) return duration;
        long start = 0;
        try {
            // Unboxing the null result for an unknown name throws NullPointerException, so start
            // stays 0 and the duration stays -1.
            start = eventStarts.get(name);
        } catch (NullPointerException ignored) {
        }

        if (start != 0) {
            duration = time - start;
        }
        return duration;
    }

    /**
     * Scans records 0 through recordCounter inclusive and requests only the first one that has no
     * init response. For example, with recordCounter 2 and only "0" answered, it requests "1";
     * each later setInitResponse call then moves on to the next gap.
     */
    private void requestMissingResponse() {
        for (int i = 0; i <= recordCounter; i++) {
            String key = String.valueOf(i);
            InitResponse response = initResponses.get(key);
            if (response == null) {
                DisplayInfoHolder.getRecorderApiHandler().sendInitRequestWithOrder(false, key);
                return;
            }
        }
    }

    private void startRecording() {
        if (!canRecord()) {
            DisplayInfoHolder.getVideoCaptureHandler().startRecordingAsync(false);
            DisplayInfoHolder.getVideoCaptureHandler().setNextScreenName(sessionName);
        }
    }

    /**
     * Discards the tracker's session events when analytics are not allowed or disk space is low.
     */
    private void startAnalytics() {
        if (!canAnalyze()) {
            DisplayInfoHolder.getTracker().clearSessionEvents();
        }
    }

    /**
     * Only the first call has an effect: it sends the check request, clears the view start times
     * and fixes the session start. Later calls leave start untouched because it is no longer 0.
     */
    public void startSession() {
        long now = System.currentTimeMillis();
        if (start == 0) {
            Logger.log(TAG, "First start setup");

            DisplayInfoHolder.getRecorderApiHandler().sendCheckRequest(false);
            eventStarts = new HashMap<>();
            start = now;
        }
    }

    /**
     * The first value wins until closeSession resets videoStart for the next record.
     */
    public void setVideoStart(long time) {
        if (videoStart == 0) {
            videoStart = time;
        }
    }

    public void onActivityStarted(Activity activity) {
        // Start activity start events
        addViewEvent(ActivityNames.getActivityName(activity), "activity", "start");

        // Make this activity current
        weakActivity = new WeakReference<>(activity);

        // Save orientation
        long now = System.currentTimeMillis();
        recordOrientation(activity, now);
    }

    /**
     * Maps display rotation to stored codes 0, 1, 0 and 3, which getOrientationDegrees turns back
     * into degrees.
     */
    public void recordOrientation(Activity activity, long time) {
        int orientation = 0;
        int rot = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rot) {
            case Surface.ROTATION_0: {
                orientation = 0;
                break;
            }
            case Surface.ROTATION_90: {
                orientation = 1;
                break;
            }
            // Upside-down is stored as the default orientation
            case Surface.ROTATION_180:
                orientation = 0;
                break;
            case Surface.ROTATION_270:
                orientation = 3;
                break;
        }
        // The rotation is read first, but nothing is stored while a snapshot is being built.
        if (busy.get()) {
            return;
        }
        // Stores a change only, so repeated calls with an unchanged rotation add no events.
        if (!orientationEvents.isEmpty()) {
            int lastOrientation = orientationEvents.get(orientationEvents.size() - 1).getOrientation();
            if (lastOrientation == orientation) {
                return;
            }
        }
        orientationEvents.add(new com.cyvazo.sdk.smartlook.analytics.capture.model.OrientationEvent(time, orientation));

    }

    /**
     * Persists the check response to the session's cache file before it re-evaluates whether
     * analytics may run.
     */
    public void setSettings(@NonNull CheckResponse response) {
        settings = response;
        Gson gson = new Gson();
        FileCache.writeFile(gson.toJson(response), FileCache.getSessionInitInfoFile(true, sessionName));
        startAnalytics();
    }

    /**
     * Stores the response under its record id, takes the session id from it, and caches it to a
     * file. If the record has already been closed and has a duration config, it is uploaded now.
     * Finally the next missing response is requested.
     */
    public void setInitResponse(@NonNull InitResponse response, String recordId) {
        initResponses.put(recordId, response);
        sessionId = response.getSid();

        Gson gson = new Gson();
        FileCache.writeFile(gson.toJson(response), FileCache.getRecordingInfoFile(true, sessionName, recordId));
        // recordId must be a decimal integer; any other string makes Integer.valueOf throw
        // NumberFormatException.
        int record = Integer.valueOf(recordId);
        // Upload happens only for closed records; e.g. with recordCounter 3, a response for "1"
        // can upload at once, but one for "3" cannot.
        if (record < recordCounter) {
            if (FileCache.readFile(FileCache.getDurationConfigFile(false, sessionName, recordId)) != null) {
                DisplayInfoHolder.getUploadApiHandler().uploadRecording(sessionName, false, recordId);
            }
        }
        requestMissingResponse();
    }

    public void addKeyboardEvent(KeyboardEvent event) {
        if (busy.get()) {
            return;
        }
        keyboardEvents.add(event);
    }

    public void addMultitouchEvent(FragmentEvent touch) {
        if (busy.get()) {
            return;
        }
        multitouches.add(touch);
    }

    public void addSelector(RecordingEvent selector) {
        if (busy.get()) {
            return;
        }
        selectors.add(selector);
    }

    /**
     * Without settings, it asks for the check response first. Once settings exist, it fills gaps
     * in the init responses.
     */
    public void ensureSettings(String recordId) {
        if (settings == null) {
            DisplayInfoHolder.getRecorderApiHandler().sendCheckRequest(false);
            return;
        }
        requestMissingResponse();
    }

    /**
     * A "start" action records its time for later durations. Every action is kept locally and also
     * sent to the tracker with the same id and duration.
     */
    public synchronized void addViewEvent(@NotNull String name, String type, String action) {
        long now = System.currentTimeMillis();
        long duration = computeDuration(now, name, action);
        if (action.equals("start")) {
            eventStarts.put(name, now);
        }
        ActiveView active = new ActiveView(now, name, type, action, duration);
        activeViews.add(active);
        DisplayInfoHolder.getTracker().trackViewEvent(active.getId(), name, duration, type, action);
    }

    /**
     * Synchronized with addViewEvent, so no view event is added while the record is saved and the
     * lists are swapped.
     */
    public synchronized void closeSession(boolean stop) {
        busy.set(true);

        RecordingData result = new RecordingData(multitouches, selectors, activeViews, orientationEvents, keyboardEvents, start, sessionName, recordCounter, videoStart);


        busy.set(false);
        Logger.log("SessionFrameMetrics", FrameMetricsCollector.consumeStats().toString());

        // The file is named by the counter value before the increment, so each record gets its own
        // file.
        File sessionFile = FileCache.getSessionFileByRecord(true, sessionName, recordCounter);
        Gson gson = new Gson();
        String serialized = gson.toJson(result);
        FileCache.writeFile(serialized, sessionFile);

        Logger.log(TAG, String.format("Saving session to path=[%s]", sessionFile.getPath()));
        Logger.log(TAG, "Serialized data:\n"+ JsonFormatter.format(serialized));

        recordCounter++;
        // A stopping session keeps its lists and start time and only marks itself closing, so no
        // new record is prepared.
        if (stop) {
            isClosing = true;
            return;
        }
        // Requests for the next record's init response are sent only once settings exist.
        if (settings != null) {
            requestMissingResponse();
        }
        start = System.currentTimeMillis();
        videoStart = 0;
        // New lists are created rather than cleared, so the lists passed to RecordingData are not
        // changed later by this class.
        activeViews = new ArrayList<>();
        selectors = new ArrayList<>();
        keyboardEvents = new ArrayList<>();
        multitouches = new ArrayList<>();

        // The last known orientation carries over, re-timed to the new start, so the next record
        // begins with a known orientation.
        if (orientationEvents.size() > 0) {
            com.cyvazo.sdk.smartlook.analytics.capture.model.OrientationEvent last = orientationEvents.get(orientationEvents.size() - 1);
            orientationEvents = new ArrayList<>();
            last.setTime(start);
            orientationEvents.add(last);
        }
    }

    /**
     * Both the check response and this record's init response must exist.
     */
    public boolean hasResponseFor(int record) {
        return settings != null && initResponses.get(String.valueOf(record)) != null;
    }

    /**
     * Requires at least one recorded orientation; on an empty list the get call throws
     * IndexOutOfBoundsException.
     */
    public int getOrientationDegrees() {
        int lastOrientation = orientationEvents.get(orientationEvents.size() - 1).getOrientation();
        int degrees = 0;
        switch (lastOrientation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public InitResponse getInitResponse(String record) {
        return initResponses.get(record);
    }

    /**
     * focusStart is shared by all selectors, so a later focus loss is measured from the most
     * recent gain of any selector.
     */
    public void onFocusGained(RecordingEvent selector) {
        if (busy.get()) {
            return;
        }
        long now = System.currentTimeMillis();
        focusStart = now;
        Logger.log("FocusSelector", "Focus gained: " + DebugLog.describe(selector));
        selectors.add(selector);
    }

    public boolean canRecordVideo(int record) {
        return hasResponseFor(record) && canRecord();
    }

    public long getStartTime() {
        return start;
    }

    public boolean hasInitResponse(String recordId) {
        return settings != null && initResponses.get(recordId) != null;
    }

    /**
     * The duration is now minus the most recent focus gain. The selector is kept locally and also
     * sent to the tracker as a "focus" event.
     */
    public void onFocusLost(RecordingEvent selector) {
        if (busy.get()) {
            return;
        }
        long now = System.currentTimeMillis();
        selector.setDuration(now - focusStart);
        Logger.log("FocusSelector", "Focus lost: " + DebugLog.describe(selector));
        selectors.add(selector);
        DisplayInfoHolder.getTracker().trackSelectorEvent("focus", selector);
    }

    /**
     * Images are used when a record has its responses but video is not possible.
     */
    public boolean canRecordImages(int record) {
        return hasResponseFor(record) && !canRecord();
    }

    public String getSessionName() {
        return sessionName;
    }

    /**
     * Requires a started activity that is still alive and has a decor view; otherwise the chained
     * calls throw NullPointerException.
     */
    public View getRootView() {
        return weakActivity.get().getWindow().peekDecorView().getRootView();
    }

    public Activity getActivity() {
        if (weakActivity == null) {
            return null;
        }
        return weakActivity.get();
    }

    public boolean isClosing() {
        return isClosing;
    }

    public CheckResponse getSettings() {
        return settings;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Missing settings count as allowed. Video also needs API 18 or higher, enough free disk
     * space, and a registered video renderer feature.
     */
    public boolean canRecord() {
        boolean recordingAllowed = (settings == null ? true : settings.isRecordingAllowed());
        return recordingAllowed && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !FileCache.isLowDiskSpace() && SessionStore.getFeature(SessionStore.VIDEO_RENDERER) != null;
    }

    /**
     * Missing settings count as allowed; low disk space always disables analytics.
     */
    public boolean canAnalyze() {
        boolean analyticsAllowed = (settings == null ? true : settings.isAnalyticsAllowed());
        return analyticsAllowed && !FileCache.isLowDiskSpace();
    }

    /**
     * Same check as hasResponseFor, applied to the record currently being collected.
     */
    public boolean hasCurrentResponse() {
        return settings != null && initResponses.get(String.valueOf(recordCounter)) != null;
    }

    public int getRecordCounter() {
        return recordCounter;
    }

    public boolean isBackground() {
        return isBackgroundSession;
    }

    @Override
    public String toString() {
        return "SessionInstance{" +
                "activeViews=" + activeViews +
                ", selectors=" + selectors +
                ", keyboard_events" + keyboardEvents +
                ", multitouches=" + multitouches +
                ", orientation_events=" + orientationEvents +
                ", weakActivity=" + weakActivity +
                ", sessionName='" + sessionName + '\'' +
                ", start=" + start +
                ", videoStart=" + videoStart +
                ", checkResponse=" + settings +
                ", initResponses=" + initResponses +
                ", isClosing=" + isClosing +
                ", recordCounter=" + recordCounter +
                ", isBackgroundSession=" + isBackgroundSession +
                '}';
    }
}
