/*
 * Provides the session handler from DisplayInfoHolder as a no-argument Kotlin function, so
 * CrashHandler's lazy value can call it only when a crash needs it.
 */
package com.cyvazo.sdk.smartlook.analytics.exception;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

final class SessionHandlerProvider extends Lambda implements Function0 {

    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    SessionHandlerProvider() {
        super(0);
    }

    /**
     * Called once by the lazy holder; the value is then cached there.
     */
    @Override
    public final Object invoke() {
        return this.getSessionHandler();
    }

    @NotNull
    public final SessionTracker getSessionHandler() {
        return DisplayInfoHolder.getSessionHandler();
    }
}
