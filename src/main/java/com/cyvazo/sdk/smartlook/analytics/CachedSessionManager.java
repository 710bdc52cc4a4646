/*
 * Drains session folders left on disk from earlier runs, one at a time. checkCachedSessions queues
 * every entry under FileCache.SESSIONS_PATH except the live session's id, and
 * processNextCachedSession pops the head of that queue into a new SessionStorage. Check responses,
 * init responses and upload-finished callbacks are all forwarded to that single current storage.
 * The storage asks for the next session once it deletes its data, and uploadError also advances
 * the queue.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.support.annotation.NonNull;

import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class CachedSessionManager {

    private final String tag = CachedSessionManager.class.getSimpleName();
    /**
     * Read when the manager is built; its session id is what keeps the live session's folder out
     * of the queue.
     */
    SessionTracker sessionTracker = DisplayInfoHolder.getSessionHandler();

    private SessionStorage sessionStorage;
    private ArrayList<String> cachedSessionNames;

    /**
     * Set before the scan runs, so a second call returns at once even when the folder was missing
     * or empty, and no new queue is built.
     */
    private boolean cacheChecked = false;

    private void startCachedSession(@NonNull String sessionName) {

        Logger.debug(tag, String.format("processCachedSession(): would handle sessionName=[%s]", sessionName));
        // Each start replaces the previous storage, so later callbacks reach only this session.
        sessionStorage = new SessionStorage(sessionName);
        sessionStorage.start();
    }

    public InitResponse getInitResponse(String key) {
        if (sessionStorage==null)
            return null;

        return sessionStorage.getInitResponse(key);
    }

    public void checkCachedSessions()
    {
        if (cacheChecked)
            return;

        cacheChecked = true;

        File folder = new File(FileCache.SESSIONS_PATH);

        if (folder.exists())
        {
            // Files and folders alike are queued; a null listing (not a directory, or an I/O
            // error) leaves the queue null.
            File[] dirs = folder.listFiles();

            if (dirs != null) {

                cachedSessionNames = new ArrayList<>();
                for (int i = 0; i < dirs.length; i++)
                {
                    Logger.debug(tag, String.format("checkCachedSessions(): looking at file=[%s]", dirs[i].getName()));
                    if (!dirs[i].getName().equals(sessionTracker.getSessionId()))
                        cachedSessionNames.add(dirs[i].getName());
                }
            }
        }

        // With no queue or an empty one this does nothing.
        processNextCachedSession();
    }

    public void setCheckResponse(@NonNull CheckResponse response) {
        Logger.debug(tag, "setCheckResponse()");

        if (sessionStorage!=null)
            sessionStorage.setCheckResponse(response);
    }

    public void setInitResponse(@NonNull InitResponse response, String key) {
        Logger.debug(tag, "setInitResponse()");

        if (sessionStorage!=null)
            sessionStorage.setInitResponse(response, key);
    }

    /**
     * An allowed recording resumes the video upload; a refusal deletes the video data and goes
     * straight to the analytics upload.
     */
    public void handleRecordingChange(boolean recordingAllowed) {
        if (recordingAllowed) {
            sessionStorage.uploadRecordings();
            return;
        }

        sessionStorage.deleteRecordingData();
        sessionStorage.uploadAnalytics();
    }

    public void processNextCachedSession() {

        // Takes from the front, so sessions run in listing order: with ["a", "b"] this starts "a"
        // and leaves ["b"].
        if (cachedSessionNames!=null && cachedSessionNames.size() > 0)
            startCachedSession(cachedSessionNames.remove(0));
    }

    public void recordingDataUploaded(boolean error) {

        Logger.debug(tag, "recordingDataUploaded()");

        if (sessionStorage==null)
            return;

        // A failed recording upload discards the whole cached session and moves on; a success
        // re-runs uploadRecordings to pick the next video.
        if (error) {
            sessionStorage.deleteCachedDataAndNotify();
        }
        else
        {
            sessionStorage.uploadRecordings();
        }
    }

    public void analyticsDataUploaded() {

        Logger.debug(tag, "analyticsDataUploaded()");

        if (sessionStorage!=null)
            sessionStorage.uploadAnalytics();
    }

    public CheckResponse getCheckResponse()
    {
        if (sessionStorage==null)
            return null;

        return sessionStorage.getCheckResponse();
    }

    public String getSessionId()
    { return sessionStorage.getSessionId(); }

    public void uploadError()
    {
        Logger.debug(tag, "uploadError()");
        // Moves to the next session without deleting the current session's files.
        processNextCachedSession();
    }

}
