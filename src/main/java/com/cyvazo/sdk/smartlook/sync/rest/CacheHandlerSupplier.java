package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionManager;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

/**
 * A no-argument function that BaseUploader passes to LazyKt.lazy. Invoking it fetches the
 * CachedSessionManager from DisplayInfoHolder once, for that uploader's cacheHandler delegate.
 */
final class CacheHandlerSupplier extends Lambda implements Function0 {
    /**
     * One shared instance is enough, because the function captures no state.
     */
    public static final CacheHandlerSupplier INSTANCE = new CacheHandlerSupplier();

    CacheHandlerSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final CachedSessionManager create() {
        return DisplayInfoHolder.getCacheHandler();
    }
}
