/*
 * Retrofit declaration of two upload calls. Neither @POST has a path, so the caller passes the
 * full target address through the @Url parameter. uploadRecording sends a multipart form with the
 * file part, two request-body parts and several query values, while uploadEvents posts the event
 * list as the request body.
 */
package com.cyvazo.sdk.smartlook.api;

import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UploadApi {

    @Multipart
    @POST
    @NotNull
    Call<Void> uploadRecording(@NotNull @Part MultipartBody.Part file,
                               @NotNull @Part("event_data") RequestBody eventRequestBody,
                               @NotNull @Part("record_data") RequestBody recordingRequestBody,
                               @NotNull @Url String url,
                               @NotNull @Query("group") String group,
                               @NotNull @Query("rid") String rid,
                               @NotNull @Query("vid") String vid,
                               @NotNull @Query("serverHost") String serverHost,
                               @Query("duration") long duration);

    /**
     * The event list is turned into the request body by whatever Retrofit converter the client is
     * built with.
     */
    @POST
    @NotNull
    Call<GeneralResponse> uploadEvents(@Body @NotNull ArrayList<Event> events,
                                       @Url @NotNull String url,
                                       @NotNull @Query("rid") String rid,
                                       @NotNull @Query("sid") String sid,
                                       @NotNull @Query("vid") String vid,
                                       @NotNull @Query("key") String key,
                                       @NotNull @Query("group") String group);
}
