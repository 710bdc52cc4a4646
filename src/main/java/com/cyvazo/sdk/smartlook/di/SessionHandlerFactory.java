/*
 * Factory function for SessionTracker, passed to kotlin's lazy by DisplayInfoHolder so one tracker
 * is built on the first provideSessionHandler call.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.SessionTracker;

import org.jetbrains.annotations.NotNull;

final class SessionHandlerFactory extends Lambda implements Function0 {
    public static final SessionHandlerFactory INSTANCE = new SessionHandlerFactory();

    SessionHandlerFactory() {
        // Arity 0 matches Function0: invoke takes no arguments.
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final SessionTracker create() {
        return new SessionTracker();
    }
}
