/*
 * Builds writer URLs and wraps the recorder and upload Retrofit services behind one object, so
 * callers such as SessionRestManager do not touch the service interfaces directly. Each request
 * method checks its arguments for null and forwards them to recorderService (check, identify,
 * init, update) or uploadService (events, recording). Every call is returned without being
 * executed, so the caller must enqueue or execute it. The bundle overloads only unpack their
 * bundle and delegate to the positional overloads, so the two forms always send the same request.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.jvm.internal.Intrinsics;

import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.api.model.CheckRequest;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.cyvazo.sdk.smartlook.api.model.InitRequest;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.api.model.SessionData;
import com.cyvazo.sdk.smartlook.api.model.UpdateRequest;
import com.cyvazo.sdk.smartlook.api.ApiService;
import com.cyvazo.sdk.smartlook.api.UploadApi;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;

public final class ApiClient {
    /**
     * Serves the check, identify, init and update calls, while both upload methods go through
     * uploadService.
     */
    private final ApiService recorderService;
    private final UploadApi uploadService;

    /**
     * Both services are required, and a null argument throws before either field is assigned.
     */
    public ApiClient(@NotNull ApiService recorderService, @NotNull UploadApi uploadService) {
        Intrinsics.checkParameterIsNotNull(recorderService, "recorderService");
        Intrinsics.checkParameterIsNotNull(uploadService, "uploadService");
        this.recorderService = recorderService;
        this.uploadService = uploadService;
    }

    @NotNull
    public final String getEventsUrl(@NotNull String writerHost) {
        Intrinsics.checkParameterIsNotNull(writerHost, "writerHost");
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(writerHost);
        sb.append("/rec/events/android");
        return sb.toString();
    }

    /**
     * Built the same way as getEventsUrl but with the "/write" path. An empty host still yields a
     * string, with nothing between the scheme and the path.
     */
    @NotNull
    public final String getWriteUrl(@NotNull String writerHost) {
        Intrinsics.checkParameterIsNotNull(writerHost, "writerHost");
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(writerHost);
        sb.append("/write");
        return sb.toString();
    }

    /**
     * Only creates the call. SessionRestManager.sendCheckRequest enqueues it and handles the
     * response.
     */
    @NotNull
    public final Call<CheckResponse> sendCheckRequest(@NotNull CheckRequest checkRequest) {
        Intrinsics.checkParameterIsNotNull(checkRequest, "checkRequest");
        return this.recorderService.checkMobile(checkRequest);
    }

    @NotNull
    public final Call<GeneralResponse> sendIdentifyRequest(@NotNull SessionData identifyRequest) {
        Intrinsics.checkParameterIsNotNull(identifyRequest, "identifyRequest");
        return this.recorderService.identify(identifyRequest);
    }

    /**
     * Only initRequest is checked. lookup and sid may be null and go to initMobile unchanged.
     */
    @NotNull
    public final Call<InitResponse> sendInit(@NotNull InitRequest initRequest, @Nullable String lookup, @Nullable String sid) {
        Intrinsics.checkParameterIsNotNull(initRequest, "initRequest");
        return this.recorderService.initMobile(initRequest, lookup, sid);
    }

    /**
     * SessionRestManager builds this bundle with lookup "find" and a sid that may be null, then
     * sends it through sendInit.
     */
    @NotNull
    public final Call<InitResponse> sendInitRequestBundle(@NotNull SessionRestManager.InitRequestBundle initRequestBundle) {
        Intrinsics.checkParameterIsNotNull(initRequestBundle, "initRequestBundle");
        return sendInit(initRequestBundle.getInitRequest(), initRequestBundle.getLookup(), initRequestBundle.getSid());
    }

    @NotNull
    public final Call<GeneralResponse> sendUpdateRequest(@NotNull UpdateRequest updateRequest) {
        Intrinsics.checkParameterIsNotNull(updateRequest, "updateRequest");
        return this.recorderService.update(updateRequest);
    }

    /**
     * Unpacks the bundle in the exact parameter order of the overload below, so reordering either
     * signature changes which value is sent as which field.
     */
    @NotNull
    public final Call<GeneralResponse> uploadEvents(@NotNull DataUploader.EventsBatchBundle eventsBatchBundle) {
        Intrinsics.checkParameterIsNotNull(eventsBatchBundle, "eventsBatchBundle");
        return uploadEvents(eventsBatchBundle.getEvents(), eventsBatchBundle.getUrl(), eventsBatchBundle.getRid(), eventsBatchBundle.getSid(), eventsBatchBundle.getVid(), eventsBatchBundle.getApiKey(), eventsBatchBundle.getGroup());
    }

    /**
     * Every argument must be non-null. The events list and target url are passed to uploadService
     * as they are.
     */
    @NotNull
    public final Call<GeneralResponse> uploadEvents(@NotNull ArrayList<Event> events, @NotNull String url, @NotNull String rid, @NotNull String sid, @NotNull String vid, @NotNull String apiKey, @NotNull String group) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(rid, "rid");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        Intrinsics.checkParameterIsNotNull(vid, "vid");
        Intrinsics.checkParameterIsNotNull(apiKey, "apiKey");
        Intrinsics.checkParameterIsNotNull(group, "group");
        return this.uploadService.uploadEvents(events, url, rid, sid, vid, apiKey, group);
    }

    /**
     * Unpacks the recording bundle into the nine-argument overload below. duration is a primitive
     * long, so it cannot be null.
     */
    @NotNull
    public final Call<Void> uploadRecording(@NotNull DataUploader.RecordingDataBundle recordingDataBundle) {
        Intrinsics.checkParameterIsNotNull(recordingDataBundle, "recordingDataBundle");
        return uploadRecording(recordingDataBundle.getVideoPart(), recordingDataBundle.getDataPart(), recordingDataBundle.getRecordPart(), recordingDataBundle.getUrl(), recordingDataBundle.getGroup(), recordingDataBundle.getRid(), recordingDataBundle.getVid(), recordingDataBundle.getServerHost(), recordingDataBundle.getDuration());
    }

    /**
     * Checks every reference argument for null before building the multipart upload call.
     */
    @NotNull
    public final Call<Void> uploadRecording(@NotNull MultipartBody.Part videoPart, @NotNull RequestBody dataPart, @NotNull RequestBody recordPart, @NotNull String url, @NotNull String group, @NotNull String rid, @NotNull String vid, @NotNull String serverHost, long duration) {
        Intrinsics.checkParameterIsNotNull(videoPart, "videoPart");
        Intrinsics.checkParameterIsNotNull(dataPart, "dataPart");
        Intrinsics.checkParameterIsNotNull(recordPart, "recordPart");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(group, "group");
        Intrinsics.checkParameterIsNotNull(rid, "rid");
        Intrinsics.checkParameterIsNotNull(vid, "vid");
        Intrinsics.checkParameterIsNotNull(serverHost, "serverHost");
        return this.uploadService.uploadRecording(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
    }
}
