package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.h;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionManager;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

final class CacheHandlerSupplier extends h implements a.d.a.a_2 {
    public static final CacheHandlerSupplier INSTANCE = new CacheHandlerSupplier();

    CacheHandlerSupplier() {
        super(0);
    }

    @Override
    public final Object a() {
        return invoke();
    }

    @NotNull
    public final CachedSessionManager invoke() {
        return DisplayInfoHolder.Companion.provideCacheHandler();
    }
}
