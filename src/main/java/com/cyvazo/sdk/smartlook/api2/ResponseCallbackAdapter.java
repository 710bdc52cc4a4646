package com.cyvazo.sdk.smartlook.api2;

import a.d.b.e;
import a.d.b.g;

import c.d;
import c.r;

import com.cyvazo.sdk.smartlook.api.model.BaseResult;

import org.jetbrains.annotations.NotNull;

public final class ResponseCallbackAdapter<T extends BaseResult> implements d<T> {
    public static final Companion Companion = new Companion(null);
    private final ResponseListener<T> listener;

    public interface ResponseListener<T> {
        void onError();

        void onSuccess(T result);
    }

    public ResponseCallbackAdapter(@NotNull ResponseListener<T> listener) {
        g.b(listener, "listener");
        this.listener = listener;
    }

    // Success only for HTTP 200 with a body that reports ok
    @Override
    public final void a(@NotNull c.b_2<T> call, @NotNull r<T> response) {
        g.b(call, "call");
        g.b(response, "response");
        BaseResult baseResult = response.d();
        if (response.a() != 200 || baseResult == null || !baseResult.getOk()) {
            this.listener.onError();
        } else {
            ((ResponseListener) this.listener).onSuccess((Object) baseResult);
        }
    }

    @Override
    public final void a(@NotNull c.b_2<T> call, @NotNull Throwable t) {
        g.b(call, "call");
        g.b(t, "t");
        this.listener.onError();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(e marker) {
            this();
        }
    }
}
