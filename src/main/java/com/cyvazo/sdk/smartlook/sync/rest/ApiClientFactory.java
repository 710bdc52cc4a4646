package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.h;

import com.cyvazo.sdk.smartlook.di.ApiHolder;

import org.jetbrains.annotations.NotNull;

final class ApiClientFactory extends h implements a.d.a.a_2 {
    public static final ApiClientFactory INSTANCE = new ApiClientFactory();

    ApiClientFactory() {
        super(0);
    }

    @NotNull
    public final ApiClient createApiClient() {
        return ApiHolder.Companion.getApiClient();
    }

    @Override
    public final Object a() {
        return createApiClient();
    }
}
