/*
 * A no-argument function object whose invoke returns the ApiClient held by ApiHolder.Companion, so
 * it can be handed to anything expecting a Function0 through the shared INSTANCE.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.di.ApiHolder;

import org.jetbrains.annotations.NotNull;

final class ApiClientFactory extends Lambda implements Function0 {
    public static final ApiClientFactory INSTANCE = new ApiClientFactory();

    ApiClientFactory() {
        super(0);
    }

    @NotNull
    public final ApiClient createApiClient() {
        return ApiHolder.Companion.getApiClient();
    }

    @Override
    public final Object invoke() {
        return createApiClient();
    }
}
