package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.h;

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

final class RestManagerFactory extends h implements a.d.a.a_2 {
    public static final RestManagerFactory INSTANCE = new RestManagerFactory();

    RestManagerFactory() {
        super(0);
    }

    @NotNull
    public final SessionRestManager createRestManager() {
        return DisplayInfoHolder.Companion.getRestManager();
    }

    @Override
    public final Object a() {
        return createRestManager();
    }
}
