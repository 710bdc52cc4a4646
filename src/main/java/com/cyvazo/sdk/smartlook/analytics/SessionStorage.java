/*
 * Replays one cached session folder, named by sessionName, through the check, init and upload
 * steps. The constructor loads the saved check response and the per-key init responses. start()
 * either requests a check response or runs checkRecordSetting, which collects the keys of the
 * video and analytics subfolders and requests an init response for a key that lacks one. Each init
 * response stored by setInitResponse re-runs that check. Once every key has a response, recordings
 * are rendered and uploaded one key per call, then analytics files one per call; finally the
 * session folder is deleted and the manager is told to start the next session.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.os.Build;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.EventsRequest;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/*
 * Handles Check and Init responses of a cached session regarding recording
 */

public class SessionStorage {

    private static final String TAG = "SessionStorage";

    private String sessionName;
    /**
     * Taken from DisplayInfoHolder; it is asked for the next session once this session's data is
     * deleted.
     */
    private CachedSessionManager cachedSessionManager;
    // Recording + Analytics
    private CheckResponse checkResponse;
    /**
     * Keyed by file name under the session's settings folder, the same key used for the video and
     * analytics entries.
     */
    private HashMap<String, InitResponse> initResponses = new HashMap<>();

    /**
     * Holds the sid of whichever init response was stored last; null until setInitResponse runs.
     */
    private String sessionId = null;

    // Used internally
    private Set<String> pendingKeys = new HashSet<>();

    public SessionStorage(String sessionName) {

        this.cachedSessionManager = DisplayInfoHolder.getCacheHandler();

        this.sessionName = sessionName;
        loadConfigFiles();
    }

    /**
     * Load CheckResponse and InitResponses from files
     */
    private void loadConfigFiles() {
        // Runs from the constructor, so the disk is read on whatever thread builds the storage.
        Logger.debug(TAG, "loadConfigFiles()");

        // First - check cache to get CheckResponse
        checkResponse = (CheckResponse) FileCache.loadFromCache(FileCache.getSessionInitInfoFile(false, sessionName), CheckResponse.class);

        // Then - load all InitResponses
        FileFilter mFileFilter = new FileFilter() {
            // Names ending in "txt" are skipped, so only the other settings files are read as init
            // responses.
            @Override
            public boolean accept(File file) {
                return !file.getName().endsWith("txt");
            }
        };

        File path = FileCache.getSettingFolder(true, true, sessionName);
        File[] files = path.listFiles(mFileFilter);

        int len = (files == null) ? 0 : files.length;
        for (int i = 0; i < len; i++) {
            InitResponse response = (InitResponse) FileCache.loadFromCache(FileCache.getRecordingInfoFile(false, sessionName, files[i].getName()), InitResponse.class);
            Logger.debug(TAG, String.format("Adding initResponses to hash: name=[%s] path=[%s]", files[i].getName(), files[i].getPath()));
            // A null result is not stored, so that key counts as missing in checkRecordSetting and
            // gets a fresh init request.
            if (response!=null)
                initResponses.put(files[i].getName(), response);
        }
    }


    private void checkRecordSetting() {
        boolean uploadRec = true;

        // Check video directory
        if (FileCache.isFolderWorthHandling(FileCache.getVideoImagesFolder(true, false, sessionName))) {

            File path = FileCache.getVideoImagesFolder(false, true, sessionName);
            File[] files = path.listFiles();

            int len = (files == null) ? 0 : files.length;
            for (int i = 0; i < len; i++) {
                Logger.debug(TAG, String.format("Adding video to hash: name=[%s] path=[%s]", files[i].getName(), files[i].getPath()));
                // Keys go into pendingKeys and are never removed, so the set grows across repeated
                // calls; a name present in both folders counts once.
                pendingKeys.add(files[i].getName());
            }
        }

        // Check analytics direcotory
        if (FileCache.isFolderWorthHandling(FileCache.getAnalyticsFolder(true, false, sessionName))) {

            File path = FileCache.getAnalyticsFolder(true, true, sessionName);
            File[] files = path.listFiles();

            int len = (files == null) ? 0 : files.length;
            for (int i = 0; i < len; i++) {
                Logger.debug(TAG, String.format("Adding analytics to hash: name=[%s] path=[%s]", files[i].getName(), files[i].getPath()));
                pendingKeys.add(files[i].getName());
            }
        }

        // Now check that we have init respons for all
        for (String key : pendingKeys) {
            Logger.debug(TAG, String.format("checkRecordSetting(): checking key=[%s]", key));
            // Only the first key without a response is requested, and then the loop stops;
            // setInitResponse calls back here, so the next missing key follows. With keys {"1",
            // "2"} and only "1" loaded, this requests "2" and holds the uploads. HashSet iteration
            // order decides which missing key goes first.
            if (!initResponses.containsKey(key)) {
                Logger.debug(TAG, String.format("checkRecordSetting(): there is no recording setting for key=[%s] ", key));
                DisplayInfoHolder.getRecorderApiHandler().sendInitRequestWithOrder(true, key);
                uploadRec = false;
                break;
            }
        }

        // Upload only when every key has its init response
        if (uploadRec)
            uploadRecordings();
    }

    private boolean canRecord() {
        // A missing check response counts as allowed; recording also needs API level 18
        // (JELLY_BEAN_MR2) or higher.
        return (checkResponse == null ? true : checkResponse.isRecordingAllowed()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private boolean isAnalyticsAllowed() {
        // As in canRecord, having no check response means allowed.
        return checkResponse == null ? true : checkResponse.isAnalyticsAllowed();

    }


    public InitResponse getInitResponse(String key) {
        return initResponses.get(key);
    }

    // From Manager
    public void start() {

        // Without a saved check response this only sends the request and returns; nothing is
        // uploaded on this call.
        if (checkResponse == null) {
            DisplayInfoHolder.getRecorderApiHandler().sendCheckRequest(true);
            return;
        }

        checkRecordSetting();
    }

    public void setCheckResponse(CheckResponse checkResponse) {

        this.checkResponse = checkResponse;
        // Saved as JSON so that a later SessionStorage for this session finds it in
        // loadConfigFiles.
        FileCache.writeFile(new Gson().toJson(checkResponse), FileCache.getSessionInitInfoFile(true, sessionName));
    }

    public void setInitResponse(InitResponse response, String key) {

        initResponses.put(key, response);
        sessionId = response.getSid();

        // Storage
        FileCache.writeFile(new Gson().toJson(response), FileCache.getRecordingInfoFile(true, sessionName, key));

        // Re-checks, so the next missing key is requested or, when none is left, the uploads
        // begin.
        checkRecordSetting();
    }

    public void uploadRecordings() {

        // If recording is rejected
        if (!canRecord() || !FileCache.isFolderWorthHandling(FileCache.getVideoImagesFolder(true, false, sessionName))) {
            // Recording is refused or there is no video worth handling: drop the video folder and
            // continue with analytics.
            deleteRecordingData();
            uploadAnalytics();
            return;
        }

        // Process the first record that has no record file yet
        File path = FileCache.getVideoImagesFolder(true, true, sessionName);
        File[] files = path.listFiles();

        boolean uploadRecs = false;
        int len = (files == null) ? 0 : files.length;
        for (int i = 0; i < len; i++) {

            String key = files[i].getName();

            // The first key with no rendered video gets a render queued, and this call then
            // returns. Keys must be integer names, because Integer.parseInt throws
            // NumberFormatException otherwise.
            if (!FileCache.fileExists(FileCache.getRecordVideoFile(false, sessionName, key))) {
                DisplayInfoHolder.getVideoCaptureHandler().enqueueRender(sessionName, true, Integer.parseInt(key));

                uploadRecs = true;
                break;
            }
        }

        // Only when every key already has a video file is the first one uploaded; an empty listing
        // starts nothing.
        if (uploadRecs)
            return;

        // Otherwise upload the first record that has its file
        for (int i = 0; i < len; i++) {
            String key = files[i].getName();

            if (FileCache.fileExists(FileCache.getRecordVideoFile(false, sessionName, key))) {
                DisplayInfoHolder.getUploadApiHandler().uploadRecording(sessionName, true, key);
                return;
            }
        }
    }

    public void uploadAnalytics() {
        // If analytics is rejected
        if (!isAnalyticsAllowed() || !FileCache.isFolderWorthHandling(FileCache.getAnalyticsFolder(true, false, sessionName))) {
            deleteCachedDataAndNotify();
            return;
        }

        // Upload the first analytics file that has events
        File path = FileCache.getAnalyticsFolder(true, true, sessionName);
        // Same pattern as the recordings: one file per call, with the next one coming from
        // analyticsDataUploaded.
        File[] files = path.listFiles();

        boolean uploadAnalytics = false;
        int len = (files == null) ? 0 : files.length;
        for (int i = 0; i < len; i++) {
            File analyticsFile = FileCache.getAnalyticsFolder(true, true, sessionName, files[i].getName());
            ArrayList<Event> events = FileCache.loadAnalyticsEvents(analyticsFile);

            // Files with no events are skipped rather than uploaded.
            if (events.size() > 0) {
                DisplayInfoHolder.getUploadApiHandler().uploadEvents(analyticsFile,
                        null,
                        new EventsRequest(events),
                        true, files[i].getName());
                uploadAnalytics = true;
                break;
            }
        }

        if (!uploadAnalytics) {
            // No file had events, so the session is finished.
            deleteCachedDataAndNotify();
        }
    }

    public void deleteRecordingData() {
        // Removes only the video images folder; the analytics and settings stay for
        // uploadAnalytics.
        FileCache.deleteFile(FileCache.getVideoImagesFolder(true, false, sessionName));
    }

    public void deleteCachedDataAndNotify() {
        Logger.debug(TAG, "deleteCachedDataAndNotify()");

        // Delete local storage
        FileCache.deleteFile(FileCache.getSessionFolder(true, false, sessionName));

        // The whole session folder is deleted first, so a later scan will not queue this session
        // again.
        cachedSessionManager.processNextCachedSession();
    }

    public CheckResponse getCheckResponse()
    {
        return checkResponse;
    }

    public String getSessionId()
    { return sessionId; }
}
