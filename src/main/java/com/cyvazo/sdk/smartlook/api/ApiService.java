/*
 * Retrofit declaration of four POST endpoints: session check, session init, session update and
 * user identify. Each is resolved against the client's base URL and returns a Call that the caller
 * must execute or enqueue.
 */
package com.cyvazo.sdk.smartlook.api;

import com.cyvazo.sdk.smartlook.api.model.CheckRequest;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.cyvazo.sdk.smartlook.api.model.InitRequest;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.api.model.SessionData;
import com.cyvazo.sdk.smartlook.api.model.UpdateRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @POST("rec/check/mobile/")
    @NotNull
    Call<CheckResponse> checkMobile(@Body @NotNull CheckRequest checkRequest);

    /**
     * Retrofit leaves a null lookup or sid out of the query string, so both are optional.
     */
    @POST("rec/init/mobile")
    @NotNull
    Call<InitResponse> initMobile(@Body @NotNull InitRequest initRequest,
                                  @Query("lookup") @Nullable String lookup,
                                  @Query("sid") @Nullable String sid);

    @POST("rec/update/")
    @NotNull
    Call<GeneralResponse> update(@Body @NotNull UpdateRequest updateRequest);

    @POST("rec/identify/")
    @NotNull
    Call<GeneralResponse> identify(@Body @NotNull SessionData sessionData);
}
