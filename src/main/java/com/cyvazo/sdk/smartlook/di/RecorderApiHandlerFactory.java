/*
 * Creates a SessionRestManager when invoked; DisplayInfoHolder's recorderApiHandler Lazy calls it
 * on the first provideRecorderApiHandler request and caches the instance.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.sync.rest.SessionRestManager;

import org.jetbrains.annotations.NotNull;

final class RecorderApiHandlerFactory extends Lambda implements Function0 {
    public static final RecorderApiHandlerFactory INSTANCE = new RecorderApiHandlerFactory();

    RecorderApiHandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final SessionRestManager create() {
        return new SessionRestManager();
    }
}
