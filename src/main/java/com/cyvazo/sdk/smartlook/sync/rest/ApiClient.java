package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.g;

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

public final class ApiClient {
    private final ApiService recorderService;
    private final UploadApi uploadService;

    public ApiClient(@NotNull ApiService recorderService, @NotNull UploadApi uploadService) {
        g.b(recorderService, "recorderService");
        g.b(uploadService, "uploadService");
        this.recorderService = recorderService;
        this.uploadService = uploadService;
    }

    @NotNull
    public final String getEventsUrl(@NotNull String writerHost) {
        g.b(writerHost, "writerHost");
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(writerHost);
        sb.append("/rec/events/android");
        return sb.toString();
    }

    @NotNull
    public final String getWriteUrl(@NotNull String writerHost) {
        g.b(writerHost, "writerHost");
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(writerHost);
        sb.append("/write");
        return sb.toString();
    }

    @NotNull
    public final c.b_2<CheckResponse> sendCheckRequest(@NotNull CheckRequest checkRequest) {
        g.b(checkRequest, "checkRequest");
        return this.recorderService.checkMobile(checkRequest);
    }

    @NotNull
    public final c.b_2<GeneralResponse> sendIdentifyRequest(@NotNull SessionData identifyRequest) {
        g.b(identifyRequest, "identifyRequest");
        return this.recorderService.identify(identifyRequest);
    }

    @NotNull
    public final c.b_2<InitResponse> sendInit(@NotNull InitRequest initRequest, @Nullable String lookup, @Nullable String sid) {
        g.b(initRequest, "initRequest");
        return this.recorderService.initMobile(initRequest, lookup, sid);
    }

    @NotNull
    public final c.b_2<InitResponse> sendInitRequestBundle(@NotNull SessionRestManager.InitRequestBundle initRequestBundle) {
        g.b(initRequestBundle, "initRequestBundle");
        return sendInit(initRequestBundle.getInitRequestCopy(), initRequestBundle.getLookupCopy(), initRequestBundle.getSidCopy());
    }

    @NotNull
    public final c.b_2<GeneralResponse> sendUpdateRequest(@NotNull UpdateRequest updateRequest) {
        g.b(updateRequest, "updateRequest");
        return this.recorderService.update(updateRequest);
    }

    @NotNull
    public final c.b_2<GeneralResponse> uploadEvents(@NotNull DataUploader.EventsBatchBundle eventsBatchBundle) {
        g.b(eventsBatchBundle, "eventsBatchBundle");
        return uploadEvents(eventsBatchBundle.getEvents(), eventsBatchBundle.getUrl(), eventsBatchBundle.getRid(), eventsBatchBundle.getSid(), eventsBatchBundle.getVid(), eventsBatchBundle.getApiKey(), eventsBatchBundle.getGroup());
    }

    @NotNull
    public final c.b_2<GeneralResponse> uploadEvents(@NotNull ArrayList<Event> events, @NotNull String url, @NotNull String rid, @NotNull String sid, @NotNull String vid, @NotNull String apiKey, @NotNull String group) {
        g.b(events, "events");
        g.b(url, "url");
        g.b(rid, "rid");
        g.b(sid, "sid");
        g.b(vid, "vid");
        g.b(apiKey, "apiKey");
        g.b(group, "group");
        return this.uploadService.uploadEvents(events, url, rid, sid, vid, apiKey, group);
    }

    @NotNull
    public final c.b_2<Void> uploadRecording(@NotNull DataUploader.RecordingDataBundle recordingDataBundle) {
        g.b(recordingDataBundle, "recordingDataBundle");
        return uploadRecording(recordingDataBundle.getVideoPart(), recordingDataBundle.getDataPart(), recordingDataBundle.getRecordPart(), recordingDataBundle.getUrl(), recordingDataBundle.getGroup(), recordingDataBundle.getRid(), recordingDataBundle.getVid(), recordingDataBundle.getServerHost(), recordingDataBundle.getTimestamp());
    }

    @NotNull
    public final c.b_2<Void> uploadRecording(@NotNull MultipartBody.Part videoPart, @NotNull RequestBody dataPart, @NotNull RequestBody recordPart, @NotNull String url, @NotNull String group, @NotNull String rid, @NotNull String vid, @NotNull String serverHost, long timestamp) {
        g.b(videoPart, "videoPart");
        g.b(dataPart, "dataPart");
        g.b(recordPart, "recordPart");
        g.b(url, "url");
        g.b(group, "group");
        g.b(rid, "rid");
        g.b(vid, "vid");
        g.b(serverHost, "serverHost");
        return this.uploadService.uploadRecording(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, timestamp);
    }
}
