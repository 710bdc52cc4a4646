/*
 * Zero-argument factory for CrashHandler, handed to kotlin's lazy in DisplayInfoHolder, so the
 * first provideCrashTrackingHandler call creates the single shared handler.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.exception.CrashHandler;

import org.jetbrains.annotations.NotNull;

final class CrashTrackingHandlerFactory extends Lambda implements Function0 {
    public static final CrashTrackingHandlerFactory INSTANCE = new CrashTrackingHandlerFactory();

    CrashTrackingHandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // The untyped Function0 entry point that the Lazy calls; it forwards to the typed create.
        return create();
    }

    @NotNull
    public final CrashHandler create() {
        return new CrashHandler();
    }
}
