/*
 * Turns Retrofit's callback into a listener with two outcomes. Each response or transport error
 * ends in one call to the listener: either onSuccess with the body, or onFailure. Non-200 codes,
 * missing bodies, not-ok results and thrown errors all become the same onFailure, with no
 * arguments. The listener never sees the status code, the body or the exception.
 */
package com.cyvazo.sdk.smartlook.api;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.cyvazo.sdk.smartlook.api.model.BaseResult;

import org.jetbrains.annotations.NotNull;

public final class ResponseCallbackAdapter<T extends BaseResult> implements Callback<T> {
    public static final Companion Companion = new Companion(null);
    private final ResponseListener<T> listener;

    /**
     * The caller's view of a request: exactly one of these two methods runs for each Retrofit
     * callback this adapter receives.
     */
    public interface ResponseListener<T> {
        void onFailure();

        void onSuccess(T result);
    }

    public ResponseCallbackAdapter(@NotNull ResponseListener<T> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    // Success only for HTTP 200 with a body that reports ok
    @Override
    public final void onResponse(@NotNull Call<T> call, @NotNull Response<T> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        T body = response.body();
        // Because of short-circuiting, getOk() runs only when the code is 200 and the body is
        // non-null; for example, a 201 with an ok body still goes to onFailure.
        if (response.code() != 200 || body == null || !body.getOk()) {
            this.listener.onFailure();
        } else {
            this.listener.onSuccess(body);
        }
    }

    @Override
    public final void onFailure(@NotNull Call<T> call, @NotNull Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        // The Throwable is checked for null but not passed on, so a network error looks the same
        // to the listener as a rejected response.
        this.listener.onFailure();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
