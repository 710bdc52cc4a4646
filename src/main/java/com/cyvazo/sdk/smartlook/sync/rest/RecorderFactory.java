/*
 * A no-argument function object whose invoke returns the Server stored in the ApiHolder.server
 * field, reusing one shared INSTANCE instead of allocating a new lambda per use.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.di.ApiHolder;

import org.jetbrains.annotations.NotNull;

final class RecorderFactory extends Lambda implements Function0 {
    public static final RecorderFactory INSTANCE = new RecorderFactory();

    RecorderFactory() {
        super(0);
    }

    @NotNull
    public final Server createServer() {
        return ApiHolder.server;
    }

    @Override
    public final Object invoke() {
        return createServer();
    }
}
