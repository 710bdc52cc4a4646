package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

/**
 * A no-argument function that BaseUploader passes to LazyKt.lazy. Invoking it fetches the
 * SessionTracker from DisplayInfoHolder for that uploader's sessionHandler delegate.
 */
final class SessionHandlerSupplier extends Lambda implements Function0 {
    /**
     * One shared instance is enough, because the function captures no state.
     */
    public static final SessionHandlerSupplier INSTANCE = new SessionHandlerSupplier();

    SessionHandlerSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final SessionTracker create() {
        return DisplayInfoHolder.getSessionHandler();
    }
}
