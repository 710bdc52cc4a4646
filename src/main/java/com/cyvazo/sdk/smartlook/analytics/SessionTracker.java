/*
 * Owns the live recording session and routes SDK calls to it. currentSession is the single active
 * SessionInstance, and most methods forward to it, returning early or with a default when it is
 * null. closeSession flushes tracking, clears the play URL of the stored init response and moves
 * the instance into closedSessions by name; it then stops video capture for that id. The class
 * also keeps weak view references in two lists and a set of view classes, EditText and WebView by
 * default, which it hands out to other components.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvazo.sdk.smartlook.analytics.capture.model.FragmentEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingEvent;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.ActivityNames;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionTracker {
    /**
     * Weak references let views be garbage-collected; an entry whose view is gone stays in the
     * list until it is removed.
     */
    private List<WeakReference<View>> blacklistedViews = new ArrayList<>();
    private List<WeakReference<View>> whitelistedViews = new ArrayList<>();

    private final String tag = SessionTracker.class.getSimpleName();

    /**
     * Null before startSession and again after cleanSession.
     */
    private SessionInstance currentSession;

    /**
     * Caches the last value read, so getOrientationDegrees still answers after the session is
     * cleaned.
     */
    private int orientationDegrees;

    /**
     * Holds sessions moved out by cleanSession, keyed by session name; this class only adds to it,
     * and a repeated name overwrites the earlier entry.
     */
    private HashMap<String, SessionInstance> closedSessions = new HashMap<>();

    private Set<Class> excludedClasses = new HashSet<>();

    public SessionTracker() {
        excludedClasses.add(EditText.class);
        excludedClasses.add(WebView.class);
    }

    /**
     * Removes only the first reference whose live view equals mView; cleared references are
     * skipped, not pruned.
     */
    private void removeView(View mView, List<WeakReference<View>> viewRefs) {
        for (int i = 0; i < viewRefs.size(); i++) {
            if (viewRefs.get(i).get() != null && viewRefs.get(i).get().equals(mView)) {
                viewRefs.remove(i);
                return;
            }
        }
    }

    /**
     * A closed session with that name wins; any other name falls back to the current session,
     * which may be null.
     */
    public SessionInstance getSession(String name)
    {
        SessionInstance session = closedSessions.get(name);
        if (session!=null)
            return session;

        return currentSession;
    }

    public void startSession() {

        // A second call while a session exists is ignored.
        if (currentSession != null)
            return;

        // Tracking resumes before the new instance is created and started.
        DisplayInfoHolder.getTracker().resumeTracking();
        currentSession = new SessionInstance(false);

        currentSession.startSession();
    }

    public void setSessionStart(long start) {
        if (currentSession==null)
            return;

        currentSession.setVideoStart(start);
    }

    public void setActivity(Activity activity) {
        if (currentSession==null)
            return;

        currentSession.onActivityStarted(activity);
    }

    public void logActivityEvent(Activity activity, String name) {
        logEvent(ActivityNames.getActivityName(activity), "activity", name);
    }

    public void logFragmentEvent(Fragment fragment, String name) {
        logEvent(ActivityNames.getFragmentName(fragment), "fragment", name);
    }

    public void addView(View v) {
        blacklistedViews.add(new WeakReference<>(v));
    }

    public void setCheckResponse(@NonNull CheckResponse response) {
        if (currentSession==null)
            return;

        currentSession.setSettings(response);
    }

    public void addAnalyticsEvent(KeyboardEvent event) {
        if (currentSession==null)
            return;

        currentSession.addKeyboardEvent(event);
    }

    public void addFragmentEvent(FragmentEvent event) {
        if (currentSession==null)
            return;

        currentSession.addMultitouchEvent(event);
    }

    public void addRecordingEvent(RecordingEvent event) {
        if (currentSession==null)
            return;

        currentSession.addSelector(event);
    }

    public void setInitResponse(@NonNull InitResponse response, String key) {
        if (currentSession==null)
            return;

        currentSession.setInitResponse(response, key);
    }

    public void addExcludedClass(Class clazz) {
        excludedClasses.add(clazz);
    }

    public void logEvent(String text, String type, String details) {
        if (currentSession==null)
            return;

        currentSession.addViewEvent(text, type, details);
    }

    /**
     * Calls the instance's own closeSession; moving the session out of currentSession is done only
     * by the tracker's closeSession.
     */
    public void setRecording(boolean stop) {
        if (currentSession==null)
            return;

        currentSession.closeSession(stop);
    }

    /**
     * Unlike most methods here, this reads currentSession without a null check, so callers need a
     * started session.
     */
    public boolean isFeatureEnabled(int record) {
        return currentSession.canRecordVideo(record);
    }

    public List<WeakReference<View>> getViewRefs() {
        return blacklistedViews;
    }

    public void onActivityPaused(Activity activity) {
        if (currentSession==null)
            return;

        currentSession.recordOrientation(activity, System.currentTimeMillis());
    }

    public void removeExcludedClass(Class clazz) {
        this.excludedClasses.remove(clazz);
    }

    public void ensureSettings(String recordId) {
        currentSession.ensureSettings(recordId);
    }

    public void removeViewRef(View mView) {
        removeView(mView, blacklistedViews);
    }

    public void handleRecordingEvent(RecordingEvent event) {
        if (currentSession==null)
            return;

        currentSession.onFocusGained(event);
    }

    /**
     * Finish current session
     */
    public void closeSession(boolean savePrevious) {
        // Ends the current session; savePrevious is passed to both the flush and the video step.
        if (currentSession==null)
            return;

        Logger.debug(tag, "Closing session");

        // Read before cleanSession nulls currentSession, after which getSessionId would return an
        // empty string.
        String sessionId = getSessionId();
        DisplayInfoHolder.getTracker().flush(true, savePrevious, sessionId);

        InitResponse response = InitResponseStore.getInitResponse();
        if (response != null) {
            // Clear the play URL of the stored init response
            response.setPlayUrl(null);
            // Writes the changed response back to the store.
            InitResponseStore.setInitResponse(response);
        }

        // Cleanup the session
        cleanSession();

        // Runs last, with the id captured above.
        DisplayInfoHolder.getVideoCaptureHandler().stopVideoCaptureAndCreateVideo(savePrevious, sessionId, true);
    }

    public boolean checkFeature(int record) {
        return currentSession.canRecordImages(record);
    }

    public InitResponse getInitResponse(String key) {
        if (currentSession==null)
            return null;

        return currentSession.getInitResponse(key);
    }

    public List<WeakReference<View>> getFragmentViewRefs() {
        return whitelistedViews;
    }

    public void addFragmentView(View v) {
        whitelistedViews.add(new WeakReference<>(v));
    }

    public void addDelayedEvent(RecordingEvent event) {
        if (currentSession==null)
            return;

        currentSession.onFocusLost(event);
    }

    /**
     * Returns a copy, so changes made by callers do not reach the set.
     */
    public List<Class> getExcludedClasses() {
        return new ArrayList<>(excludedClasses);
    }

    public void removeFragmentView(View mView) {
        removeView(mView, whitelistedViews);
    }

    public boolean hasInitResponse(String key) {
        if (currentSession==null)
            return false;

        return currentSession.hasInitResponse(key);
    }

    public boolean isSessionActive() {
        // True while the current session is closing, or once any session has been moved into
        // closedSessions.
        return (currentSession != null && currentSession.isClosing()) ||  closedSessions.size() > 0;
    }

    public void cleanSession() {
        // The instance is kept by name, so getSession can still find it after currentSession is
        // cleared.
        if (currentSession != null)
            closedSessions.put(currentSession.getSessionName(), currentSession);
        currentSession = null;

        Logger.debug(tag, "Session cleaned");
        // Only logs each kept session; nothing is removed here.
        Iterator it = closedSessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Logger.debug(tag, String.format("Session cleaned: hashmapObjects=[%s]", entry.getValue().toString()));
        }
    }

    // -----------------------------------------------------------
    // Getters
    // -----------------------------------------------------------

    public SessionInstance getCurrentSession()
    { return getSession(""); }

    /**
     * True when getCurrentSession, which goes through getSession, returns an instance.
     */
    public boolean isSessionStarted() {
        return getCurrentSession() != null;
    }

    public int getOrientationDegrees() {
        if (currentSession != null) {
            // Refreshed from the live session when there is one.
            orientationDegrees = currentSession.getOrientationDegrees();
        }
        return orientationDegrees;
    }

    public long getSessionTime() {
        if (currentSession == null)
            return 0;

        return currentSession.getStartTime();
    }

    public String getSessionId() {
        // Returns an empty string, not null, when no session is current; CachedSessionManager
        // compares folder names against this value.
        if (currentSession == null)
            return "";

        return currentSession.getSessionName();
    }

    public View getCurrentView() {
        return currentSession.getRootView();
    }

    public Activity getCurrentActivity() {
        return currentSession.getActivity();
    }

    public CheckResponse getCheckResponse() {

        if (currentSession == null)
            return null;

        return currentSession.getSettings();
    }

    public String getSid() {
        if (currentSession == null)
            return null;

        return currentSession.getSessionId();
    }

    public boolean isRecordingEnabled() {
        if (currentSession == null)
            return false;

        return currentSession.canRecord();
    }

    public boolean isAnalyticsEnabled() {
        if (currentSession == null)
            return false;

        return currentSession.canAnalyze();
    }

    public boolean hasCurrentResponse() {
        if (currentSession == null)
            return false;

        return currentSession.hasCurrentResponse();
    }

    public int getRecordCounter() {
        return currentSession.getRecordCounter();
    }
}
