package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.h;

import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.di.ApiHolder;

import org.jetbrains.annotations.NotNull;

final class RecorderFactory extends h implements a.d.a.a_2 {
    public static final RecorderFactory INSTANCE = new RecorderFactory();

    RecorderFactory() {
        super(0);
    }

    @NotNull
    public final Server createRecorder() {
        return ApiHolder.server;
    }

    @Override
    public final Object a() {
        return createRecorder();
    }
}
