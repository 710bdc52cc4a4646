/*
 * Uploads cached analytics event batches and recorded session video to remote endpoints through
 * Retrofit, then cleans up the cache according to the result. Each public upload first checks
 * connectivity, then gathers stored responses and cached files into an immutable bundle, sends an
 * update request through the session manager, and enqueues the call. The callbacks route through
 * static forwarders to private handlers that delete files or report to the inherited cache
 * handler. The usingFallback flag threads through every step and chooses between reporting to that
 * cache handler and deleting session files directly.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import android.os.Handler;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.analytics.video.model.RecordData;
import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingData;
import com.cyvazo.sdk.smartlook.api.ResponseCallbackAdapter;
import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.EventsRequest;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.util.ConnectivityUtils;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.io.File;
import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no upload state of its own beyond three lazily built collaborators; every per-upload value
 * travels through method arguments and the callbacks' captured variables, so concurrent uploads
 * share no mutable fields of this class.
 */
public final class DataUploader extends BaseUploader {

    // Property metadata of the lazily created dependencies below
    static final KProperty[] propertyReferences = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DataUploader.class), "server", "getServer()Lcom/cyvazo/sdk/smartlook/api/Server;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DataUploader.class), "apiClient", "getApiClient()Lcom/cyvazo/sdk/smartlook/sync/rest/ApiClient;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DataUploader.class), "sessionRestManager", "getSessionRestManager()Lcom/cyvazo/sdk/smartlook/sync/rest/SessionRestManager;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * Log tag, the simple class name, used by every debug and warn message below.
     */
    private static final String TAG = DataUploader.class.getSimpleName();

    /**
     * Each delegate builds its object from the given factory on the first getValue call and
     * returns that same object afterwards; Kotlin's default lazy mode synchronizes that first
     * build, so callbacks on other threads see one instance.
     */
    private final Lazy server$delegate = LazyKt.lazy(RecorderFactory.INSTANCE);
    private final Lazy apiClient$delegate = LazyKt.lazy(ApiClientFactory.INSTANCE);
    private final Lazy sessionRestManager$delegate = LazyKt.lazy(RestManagerFactory.INSTANCE);

    /**
     * Assembles everything an events upload needs, throwing MissingDataException when either
     * stored response is absent or when rid, sid or vid is null. The check response supplies the
     * writer host, vid and store group, the init response supplies rid and sid, and the key comes
     * from the settings store. Any throw here makes uploadEvents delete the batch file and send an
     * identify request instead of uploading.
     */
    private EventsBatchBundle buildEventsBundle(EventsRequest eventsRequest, boolean usingFallback, String recordingOrder) throws MissingDataException {
        CheckResponse checkResponse = getCheckResponse(usingFallback);
        InitResponse initResponse = getInitResponse(usingFallback, recordingOrder);
        // Both inherited lookups run before this check, so the second is called even when the
        // first already returned null.
        if (checkResponse == null || initResponse == null) {
            throw new MissingDataException();
        }
        ArrayList<Event> events = eventsRequest.getEvents();
        // Uses the analytics writer host, whereas recording uploads use the recording writer host.
        String analyticsUrl = getApiClient().getEventsUrl(checkResponse.getAnalytics().getWriterHost());
        String rid = initResponse.getRid();
        if (rid == null) {
            throw new MissingDataException();
        }
        String sid = initResponse.getSid();
        if (sid == null) {
            throw new MissingDataException();
        }
        String vid = checkResponse.getVid();
        if (vid == null) {
            throw new MissingDataException();
        }
        // The key and group are taken as returned; only rid, sid and vid are checked above.
        String apiKey = InitResponseStore.getSettingKey();
        String group = checkResponse.getOptions().getStoreGroup();

        return new EventsBatchBundle(events, analyticsUrl, rid, sid, vid, apiKey, group);
    }

    /**
     * Reads the cached session JSON for this session and recording order; a null read becomes
     * MissingSessionException so the caller treats it like any other preparation failure.
     */
    private String readCachedSession(String sessionName, String recordingOrder) throws MissingSessionException {
        String sessionJson = FileCache.readFile(FileCache.getRecordSessionFile(false, sessionName, recordingOrder));
        if (sessionJson != null) {
            return sessionJson;
        }
        throw new MissingSessionException();
    }

    /**
     * Builds the record part from the recording order plus the start timestamp and duration parsed
     * from the session JSON; this duration comes from the JSON, while the bundle's separate
     * duration field comes from the duration config file.
     */
    private RequestBody buildRecordBody(String recordingOrder, RecordingData recordingData) {
        RecordData recordData = new RecordData(recordingOrder, recordingData.getStartTimestamp(), recordingData.getDuration());
        return RequestBody.create(MediaType.parse("multipart/form-data"), new Gson().toJson(recordData));
    }

    /**
     * Static forwarders like this one let the anonymous callbacks in uploadEvents and
     * uploadRecording reach the private handlers through an explicit DataUploader argument.
     */
    public static final void deleteRecordingFiles(DataUploader dataUploader, @NotNull String sessionName, boolean usingFallback, @NotNull String recordingOrder) {
        dataUploader.deleteRecordingFilesInternal(sessionName, usingFallback, recordingOrder);
    }

    /**
     * Called from uploadRecording's callback for both a non-2xx response and a transport failure.
     */
    public static final void dispatchUploadFinished(DataUploader dataUploader, boolean fallback) {
        dataUploader.notifyUploadFinished(fallback);
    }

    /**
     * Called from uploadEvents' success listener with the files and flag it captured.
     */
    public static final void dispatchBatchUploaded(DataUploader dataUploader, boolean usingFallback, @Nullable File eventBatchFile, @Nullable File[] backupFiles) {
        dataUploader.onBatchUploaded(usingFallback, eventBatchFile, backupFiles);
    }

    /**
     * Handles any failure while building the events bundle: removes the batch file if one was
     * given, ignoring delete errors so the identify request still goes out. Backup files are left
     * untouched here.
     */
    private void onEventsDataPreparationFailed(File file) {
        if (file != null) {
            try {
                FileCache.deleteFile(file);
            } catch (Exception e) {
            }
        }
        this.getSessionRestManager().sendIdentifyRequest();
    }

    /**
     * Runs after a successful events upload. With usingFallback the batch file, if any, is deleted
     * and the cache handler is told analytics data went up. Otherwise exactly one kind of file is
     * removed: the batch file when present, else the backups; e.g. batch null with backups a and b
     * deletes a and b, while batch x with backup a deletes only x.
     */
    private void onBatchUploaded(boolean usingFallback, File eventBatchFile, File[] backupFiles) {
        if (usingFallback) {
            if (eventBatchFile != null) {
                FileCache.deleteFile(eventBatchFile);
            }
            getCacheHandler().analyticsDataUploaded();
            return;
        }
        // Logged only on the non-fallback path.
        Logger.debug(TAG, "Upload events batch response batchPath=[" + eventBatchFile + "]");
        if (eventBatchFile != null) {
            FileCache.deleteFile(eventBatchFile);
            return;
        }
        FileCache.deleteFiles(backupFiles);
    }

    /**
     * Reads the per-recording duration file and returns its trimmed text as a long; e.g. a file
     * holding 4200 followed by a newline yields 4200. A null read or an empty file throws
     * InvalidDurationException.
     */
    private long parseRecordingDuration(String sessionName, String recordingOrder) throws InvalidDurationException {
        CharSequence durationText = FileCache.readFile(FileCache.getDurationConfigFile(false, sessionName, recordingOrder));
        if (durationText != null) {
            if (durationText.length() == 0) {
                throw new InvalidDurationException();
            }
            // Text made only of whitespace passes the empty check but trims to nothing, so
            // Long.parseLong throws NumberFormatException; uploadRecording's catch handles that
            // like the other failures.
            return Long.parseLong(StringsKt.trim(durationText).toString());
        }
        throw new InvalidDurationException();
    }

    /**
     * Assembles a recording upload in a fixed order: session JSON, its parsed form, the duration,
     * then the two stored responses. The first missing piece throws and stops the rest, so the
     * video part is built only once every earlier check has passed. rid and vid must be non-null;
     * the server host comes from the lazily built Server.
     */
    private RecordingDataBundle buildRecordingBundle(boolean usingFallback, String sessionName, String recordingOrder) throws MissingSessionException, InvalidDurationException, MissingDataException {
        String sessionJson = readCachedSession(sessionName, recordingOrder);
        RecordingData recordingData = parseRecordingData(sessionJson);
        long recordingDuration = parseRecordingDuration(sessionName, recordingOrder);
        CheckResponse checkResponse = getSessionCheckResponse(usingFallback, sessionName);
        InitResponse initResponse = getSessionInitResponse(usingFallback, recordingOrder, sessionName);
        if (checkResponse == null || initResponse == null) {
            throw new MissingDataException();
        }
        MultipartBody.Part videoPart = buildVideoPart(sessionName, recordingOrder);
        RequestBody dataPart = buildSessionBody(sessionJson);
        RequestBody recordPart = buildRecordBody(recordingOrder, recordingData);
        // Uses the recording writer host from the check response, not the analytics one used for
        // events.
        String writeUrl = getApiClient().getWriteUrl(checkResponse.getRecording().getWriterHost());
        String group = checkResponse.getOptions().getStoreGroup();
        String rid = initResponse.getRid();
        if (rid == null) {
            throw new MissingDataException();
        }
        String vid = checkResponse.getVid();
        if (vid == null) {
            throw new MissingDataException();
        }
        return new RecordingDataBundle(videoPart, dataPart, recordPart, writeUrl, group, rid, vid, getServer().getHost(), recordingDuration);
    }

    /**
     * Any Gson exception is swallowed and, like a null result, becomes MissingSessionException, so
     * a corrupt session file fails preparation instead of propagating its own exception type.
     */
    private RecordingData parseRecordingData(String sessionJson) throws MissingSessionException {
        RecordingData recordingData = null;
        try {
            recordingData = new Gson().fromJson(sessionJson, RecordingData.class);
        } catch (Exception e) {
        }
        if (recordingData != null) {
            return recordingData;
        }
        throw new MissingSessionException();
    }

    /**
     * Called from uploadEvents' failure listener.
     */
    public static final void dispatchRestCallFailed(DataUploader dataUploader, boolean fallback) {
        dataUploader.onRestCallFailed(fallback);
    }

    /**
     * Runs after a successful recording upload, on the thread whose Handler posted it. Deletes
     * this recording order's video images folder and session directory, then on the non-fallback
     * path tries to drop the whole session folder and sends an update request only when a stored
     * vid exists. On the fallback path it reports recordingDataUploaded(false), whereas a
     * preparation failure reports true.
     */
    private void deleteRecordingFilesInternal(String sessionName, boolean usingFallback, String recordingOrder) {
        File videoFolderPath = FileCache.getVideoImagesFolder(true, false, sessionName, recordingOrder);
        File sessionFolderPath = FileCache.getSessionDirectory(true, false, sessionName, recordingOrder);
        FileCache.deleteFile(videoFolderPath);
        FileCache.deleteFile(sessionFolderPath);
        Logger.debug(TAG, "videoFolderPath=[" + videoFolderPath.getPath() + "]");
        if (!usingFallback) {
            deleteSessionFiles(sessionName);
            if (InitResponseStore.getSettingVid() != null) {
                getSessionRestManager().sendUpdateRequest();
                return;
            }
            return;
        }
        getCacheHandler().recordingDataUploaded(false);
    }

    /**
     * Only the fallback path reports an error; otherwise a failed recording upload leaves its
     * files in place with no further action here.
     */
    private void notifyUploadFinished(boolean fallback) {
        if (fallback) {
            getCacheHandler().uploadError();
        }
    }

    private Server getServer() {
        return (Server) server$delegate.getValue();
    }

    /**
     * Wraps the cached video file as the video_data form field, named after the file itself; the
     * body is created from the File, so its content is read when the request is written rather
     * than here.
     */
    private MultipartBody.Part buildVideoPart(String sessionName, String recordingOrder) {
        File recordVideoFile = FileCache.getRecordVideoFile(false, sessionName, recordingOrder);
        return MultipartBody.Part.createFormData("video_data", recordVideoFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), recordVideoFile));
    }

    private RequestBody buildSessionBody(String sessionJson) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), sessionJson);
    }

    /**
     * The warning is logged in both modes; only the fallback path reports uploadError, and no
     * batch or backup file is deleted, so they remain on disk.
     */
    private void onRestCallFailed(boolean usingFallback) {
        Logger.warn(TAG,
                "Upload events batch rest call failed -> fallback");

        if (usingFallback) {
            getCacheHandler().uploadError();
        }
    }

    /**
     * On the non-fallback path the session folder goes only if deleteSessionFiles finds nothing
     * worth handling; the fallback path reports recordingDataUploaded(true), distinguishing a
     * preparation failure from the false reported after a real upload.
     */
    private void onRecordingDataPreparationFailed(boolean usingFallback, String sessionName) {
        if (!usingFallback) {
            deleteSessionFiles(sessionName);
            return;
        }
        getCacheHandler().recordingDataUploaded(true);
    }

    private ApiClient getApiClient() {
        return (ApiClient) apiClient$delegate.getValue();
    }

    /**
     * Returns true, meaning skip the upload. When blocked, the fallback path also reports
     * uploadError; nothing is deleted in either mode, so the data stays cached.
     */
    private boolean isUploadBlocked(boolean usingFallback) {
        CheckResponse.SDKOptions sdkOptions = InitResponseStore.getOptions();
        // Blocked only when Wi-Fi is off and the stored options do not allow mobile data. E.g.
        // options null and no Wi-Fi: blocked; mobile data flag true: never blocked; flag false
        // with Wi-Fi connected: allowed.
        if (!(sdkOptions != null && sdkOptions.getMobileDataFlag()) && !ConnectivityUtils.isWifiConnected()) {
            Logger.debug(TAG, "Cannot upload recording data -> no WIFI");
            if (usingFallback) {
                getCacheHandler().uploadError();
            }
            return true;
        }
        return false;
    }

    private SessionRestManager getSessionRestManager() {
        return (SessionRestManager) sessionRestManager$delegate.getValue();
    }

    /**
     * Uploads one events batch. The connectivity check runs before any file is read, the bundle is
     * built before any network work, and the update request is sent before the upload is enqueued,
     * so it goes out whether or not the upload later succeeds. Success leads to onBatchUploaded,
     * failure to onRestCallFailed, both with the same captured files and flag.
     */
    public final void uploadEvents(@Nullable File eventBatchFile, @Nullable File[] backupFiles, @NotNull EventsRequest eventsRequest, boolean usingFallback, @NotNull String recordingOrder) {
        if (isUploadBlocked(usingFallback)) {
            return;
        }

        EventsBatchBundle eventsBatchBundle;
        try {
            eventsBatchBundle = buildEventsBundle(eventsRequest, usingFallback, recordingOrder);
        } catch (Exception e) {
            onEventsDataPreparationFailed(eventBatchFile);
            return;
        }
        getSessionRestManager().sendUpdateRequest();
        getApiClient().uploadEvents(eventsBatchBundle)
                .enqueue(new ResponseCallbackAdapter(new ResponseCallbackAdapter.ResponseListener<GeneralResponse>() {
                    @Override
                    public void onSuccess(@NotNull GeneralResponse responseBody) {
                        DataUploader.dispatchBatchUploaded(DataUploader.this, usingFallback, eventBatchFile, backupFiles);
                    }

                    @Override
                    public void onFailure() {
                        DataUploader.dispatchRestCallFailed(DataUploader.this, usingFallback);
                    }
                }));
    }

    // Removes the session folder when neither its analytics folder nor its video folder needs handling
    public final void deleteSessionFiles(@NotNull String sessionId) {
        if (!FileCache.isFolderWorthHandling(FileCache.getAnalyticsFolder(true, false, sessionId))
                && !FileCache.isFolderWorthHandling(FileCache.getVideoImagesFolder(true, false, sessionId))) {
            // Both checks and this folder use session-level paths without a recording order, so
            // the deletion covers every recording of the session at once.
            File sessionFolderPath = FileCache.getSessionFolder(true, false, sessionId);
            FileCache.deleteFile(sessionFolderPath);
        }
    }

    /**
     * Uploads one recorded segment identified by session name and recording order, following the
     * same check, build, update, enqueue order as uploadEvents. A non-2xx response and a transport
     * failure both end in notifyUploadFinished; only a successful response deletes the recording's
     * files.
     */
    public final void uploadRecording(@NotNull String sessionName, boolean usingFallback, @NotNull String recordingOrder) {
        if (isUploadBlocked(usingFallback)) {
            return;
        }

        RecordingDataBundle recordingDataBundle;
        try {
            recordingDataBundle = buildRecordingBundle(usingFallback, sessionName, recordingOrder);
        } catch (Exception e) {
            onRecordingDataPreparationFailed(usingFallback, sessionName);
            return;
        }
        getSessionRestManager().sendUpdateRequest();
        getApiClient().uploadRecording(recordingDataBundle).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                // Non-2xx responses keep the files; the body is not read since the call is typed
                // Void.
                if (!response.isSuccessful()) {
                    DataUploader.dispatchUploadFinished(DataUploader.this, usingFallback);
                    return;
                }
                // new Handler() binds to the looper of the current thread, so this thread must
                // have one; posting defers deletion to a later message instead of running it
                // inside the callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        DataUploader.deleteRecordingFiles(DataUploader.this, sessionName, usingFallback, recordingOrder);
                    }
                });
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                DataUploader.dispatchUploadFinished(DataUploader.this, usingFallback);
            }
        });
    }

    /**
     * Immutable value holder carrying the three multipart parts, target URL and identifiers for
     * one recording upload; equals, hashCode and toString cover all nine fields.
     */
    public static final class RecordingDataBundle {

        @NotNull
        private final MultipartBody.Part videoPart;
        @NotNull
        private final RequestBody dataPart;
        @NotNull
        private final RequestBody recordPart;
        @NotNull
        private final String url;
        @NotNull
        private final String group;
        /**
         * Parsed from the duration config file, separately from the duration serialized inside
         * recordPart.
         */
        private final long duration;
        @NotNull
        private final String rid;
        @NotNull
        private final String vid;
        @NotNull
        private final String serverHost;

        /**
         * Stores each argument by plain assignment; nothing is validated here, so the null checks
         * in buildRecordingBundle are what keep rid and vid non-null.
         */
        public RecordingDataBundle(@NotNull MultipartBody.Part videoPart, @NotNull RequestBody dataPart, @NotNull RequestBody recordPart, @NotNull String url, @NotNull String group, @NotNull String rid, @NotNull String vid, @NotNull String serverHost, long duration) {
            this.videoPart = videoPart;
            this.dataPart = dataPart;
            this.recordPart = recordPart;
            this.url = url;
            this.group = group;
            this.rid = rid;
            this.vid = vid;
            this.serverHost = serverHost;
            this.duration = duration;
        }

        /**
         * Each set bit in mask keeps the bundle's own value for that position and ignores the
         * argument: 0x1 videoPart through 0x100 duration, in constructor order. E.g. mask 0x180
         * keeps serverHost and duration and takes the other seven from the arguments. The marker
         * argument is not read.
         */
        @NotNull
        public static RecordingDataBundle copy$default(RecordingDataBundle bundle, MultipartBody.Part videoPart, RequestBody dataPart, RequestBody recordPart, String url, String group, String rid, String vid, String serverHost, long duration, int mask, Object marker) {
            return bundle.copy((mask & 1) != 0 ? bundle.videoPart : videoPart, (mask & 2) != 0 ? bundle.dataPart : dataPart,
                    (mask & 4) != 0 ? bundle.recordPart : recordPart, (mask & 8) != 0 ? bundle.url : url,
                    (mask & 0x10) != 0 ? bundle.group : group, (mask & 0x20) != 0 ? bundle.rid : rid,
                    (mask & 0x40) != 0 ? bundle.vid : vid, (mask & 0x80) != 0 ? bundle.serverHost : serverHost,
                    (mask & 0x100) != 0 ? bundle.duration : duration);
        }

        @NotNull
        public final RecordingDataBundle copy(@NotNull MultipartBody.Part videoPart, @NotNull RequestBody dataPart, @NotNull RequestBody recordPart, @NotNull String url, @NotNull String group, @NotNull String rid, @NotNull String vid, @NotNull String serverHost, long duration) {
            return new RecordingDataBundle(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
        }

        @NotNull
        public final MultipartBody.Part getVideoPart() {
            return this.videoPart;
        }

        @NotNull
        public final RequestBody getDataPart() {
            return this.dataPart;
        }

        @NotNull
        public final RequestBody getRecordPart() {
            return this.recordPart;
        }

        @NotNull
        public final String getUrl() {
            return this.url;
        }

        @NotNull
        public final String getGroup() {
            return this.group;
        }

        @NotNull
        public final String getRid() {
            return this.rid;
        }

        @NotNull
        public final String getVid() {
            return this.vid;
        }

        @NotNull
        public final String getServerHost() {
            return this.serverHost;
        }

        public final long getDuration() {
            return this.duration;
        }

        /**
         * componentN accessors return fields in constructor order, 1 videoPart through 9 duration.
         */
        @NotNull
        public final MultipartBody.Part component1() {
            return this.videoPart;
        }

        @NotNull
        public final RequestBody component2() {
            return this.dataPart;
        }

        @NotNull
        public final RequestBody component3() {
            return this.recordPart;
        }

        @NotNull
        public final String component4() {
            return this.url;
        }

        @NotNull
        public final String component5() {
            return this.group;
        }

        @NotNull
        public final String component6() {
            return this.rid;
        }

        @NotNull
        public final String component7() {
            return this.vid;
        }

        @NotNull
        public final String component8() {
            return this.serverHost;
        }

        public final long component9() {
            return this.duration;
        }

        /**
         * The same reference returns true at once; otherwise all eight object fields must match
         * under Intrinsics.areEqual, which accepts nulls, and duration by ==.
         */
        @Override
        public final boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof RecordingDataBundle) {
                    RecordingDataBundle recordingDataBundle = (RecordingDataBundle) other;
                    if (Intrinsics.areEqual(this.videoPart, recordingDataBundle.videoPart) && Intrinsics.areEqual(this.dataPart, recordingDataBundle.dataPart) && Intrinsics.areEqual(this.recordPart, recordingDataBundle.recordPart) && Intrinsics.areEqual(this.url, recordingDataBundle.url) && Intrinsics.areEqual(this.group, recordingDataBundle.group) && Intrinsics.areEqual(this.rid, recordingDataBundle.rid) && Intrinsics.areEqual(this.vid, recordingDataBundle.vid) && Intrinsics.areEqual(this.serverHost, recordingDataBundle.serverHost)) {
                        if (this.duration == recordingDataBundle.duration) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Folds the fields in constructor order with a multiplier of 31, a null field counting as
         * 0. The long duration becomes an int by xoring its high and low halves, e.g. 5000 has
         * zero high bits and contributes 5000.
         */
        @Override
        public final int hashCode() {
            MultipartBody.Part part = this.videoPart;
            int result = 0;
            int hashCode = (part != null ? part.hashCode() : 0) * 31;
            RequestBody requestBody = this.dataPart;
            hashCode = (hashCode + (requestBody != null ? requestBody.hashCode() : 0)) * 31;
            requestBody = this.recordPart;
            hashCode = (hashCode + (requestBody != null ? requestBody.hashCode() : 0)) * 31;
            String value = this.url;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.group;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.rid;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.vid;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.serverHost;
            if (value != null) {
                result = value.hashCode();
            }
            result = (hashCode + result) * 31;
            long durationValue = this.duration;
            return (result + ((int) (durationValue ^ (durationValue >>> 32))));
        }

        @Override
        @NotNull
        public final String toString() {
            return "RecordingDataBundle(videoPart=" + this.videoPart + ", dataPart=" + this.dataPart + ", recordPart=" + this.recordPart + ", url=" + this.url + ", group=" + this.group + ", rid=" + this.rid + ", vid=" + this.vid + ", serverHost=" + this.serverHost + ", duration=" + this.duration + ")";
        }
    }

    /**
     * Immutable holder for one events upload: the events list plus target URL, three identifiers,
     * the API key and the store group, all gathered by buildEventsBundle.
     */
    public static final class EventsBatchBundle {
        /**
         * Stored as given; this class makes no copy of the list.
         */
        private final ArrayList<Event> events;
        private final String url;
        private final String rid;
        private final String sid;
        private final String vid;
        private final String apiKey;
        private final String group;

        public EventsBatchBundle(@NotNull ArrayList<Event> events, @NotNull String url, @NotNull String rid, @NotNull String sid, @NotNull String vid, @NotNull String apiKey, @NotNull String group) {
            this.events = events;
            this.url = url;
            this.rid = rid;
            this.sid = sid;
            this.vid = vid;
            this.apiKey = apiKey;
            this.group = group;
        }

        /**
         * Mask bits 0x1 through 0x40 select events, url, rid, sid, vid, apiKey and group in that
         * order; a set bit keeps the bundle's value. E.g. mask 0x40 keeps group and takes the
         * other six from the arguments.
         */
        @NotNull
        public static EventsBatchBundle copy$default(EventsBatchBundle bundle, ArrayList events, String url, String rid, String sid, String vid, String apiKey, String group, int mask, Object marker) {
            return bundle.copy((mask & 1) != 0 ? bundle.events : events, (mask & 2) != 0 ? bundle.url : url,
                    (mask & 4) != 0 ? bundle.rid : rid, (mask & 8) != 0 ? bundle.sid : sid,
                    (mask & 0x10) != 0 ? bundle.vid : vid, (mask & 0x20) != 0 ? bundle.apiKey : apiKey,
                    (mask & 0x40) != 0 ? bundle.group : group);
        }

        @NotNull
        public final EventsBatchBundle copy(@NotNull ArrayList<Event> events, @NotNull String url, @NotNull String rid, @NotNull String sid, @NotNull String vid, @NotNull String apiKey, @NotNull String group) {
            return new EventsBatchBundle(events, url, rid, sid, vid, apiKey, group);
        }

        @NotNull
        public final ArrayList<Event> getEvents() {
            return this.events;
        }

        @NotNull
        public final String getUrl() {
            return this.url;
        }

        @NotNull
        public final String getRid() {
            return this.rid;
        }

        @NotNull
        public final String getSid() {
            return this.sid;
        }

        @NotNull
        public final String getVid() {
            return this.vid;
        }

        @NotNull
        public final String getApiKey() {
            return this.apiKey;
        }

        @NotNull
        public final String getGroup() {
            return this.group;
        }

        @NotNull
        public final ArrayList<Event> component1() {
            return this.events;
        }

        @NotNull
        public final String component2() {
            return this.url;
        }

        @NotNull
        public final String component3() {
            return this.rid;
        }

        @NotNull
        public final String component4() {
            return this.sid;
        }

        @NotNull
        public final String component5() {
            return this.vid;
        }

        @NotNull
        public final String component6() {
            return this.apiKey;
        }

        @NotNull
        public final String component7() {
            return this.group;
        }

        /**
         * The same reference returns true at once; otherwise all seven fields must match under
         * null-accepting Intrinsics.areEqual.
         */
        @Override
        public final boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof EventsBatchBundle) {
                    EventsBatchBundle eventsBatchBundle = (EventsBatchBundle) other;
                    if (Intrinsics.areEqual(this.events, eventsBatchBundle.events) && Intrinsics.areEqual(this.url, eventsBatchBundle.url) && Intrinsics.areEqual(this.rid, eventsBatchBundle.rid) && Intrinsics.areEqual(this.sid, eventsBatchBundle.sid) && Intrinsics.areEqual(this.vid, eventsBatchBundle.vid) && Intrinsics.areEqual(this.apiKey, eventsBatchBundle.apiKey) && Intrinsics.areEqual(this.group, eventsBatchBundle.group)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Same 31-multiplier fold as RecordingDataBundle, but the last field, group, is added
         * without a trailing multiply, so group carries weight 1 and events the highest power of
         * 31.
         */
        @Override
        public final int hashCode() {
            ArrayList<Event> eventList = this.events;
            int groupHash = 0;
            int hashCode = (eventList != null ? eventList.hashCode() : 0) * 31;
            String value = this.url;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.rid;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.sid;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.vid;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.apiKey;
            hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
            value = this.group;
            if (value != null) {
                groupHash = value.hashCode();
            }
            return hashCode + groupHash;
        }

        @Override
        @NotNull
        public final String toString() {
            return "EventsBatchBundle(events=" + this.events + ", url=" + this.url + ", rid=" + this.rid + ", sid=" + this.sid + ", vid=" + this.vid + ", apiKey=" + this.apiKey + ", group=" + this.group + ")";
        }
    }

    /**
     * Common base for preparation failures; the public upload methods catch Exception broadly, so
     * the subtype tells the cause but does not change the handling.
     */
    public abstract static class UploadException extends Exception {
    }

    /**
     * Thrown when the session JSON cannot be read or parsed into RecordingData.
     */
    public static final class MissingSessionException extends UploadException {
    }

    /**
     * Thrown when the duration file reads as null or empty.
     */
    public static final class InvalidDurationException extends UploadException {
    }

    /**
     * Thrown when a stored response or a required identifier is null.
     */
    public static final class MissingDataException extends UploadException {
    }

    /**
     * Holds no state; the public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
