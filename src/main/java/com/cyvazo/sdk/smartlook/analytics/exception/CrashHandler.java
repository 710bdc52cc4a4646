/*
 * Installs a process-wide uncaught exception handler that records a crash before the previously
 * installed handler runs. On a crash it logs the throwable, sends its stack trace to the event
 * tracker, and closes the session in stopping mode. The tracker and session handler are looked up
 * lazily through the two provider lambdas on first use. uninstall puts the saved handler back.
 */
package com.cyvazo.sdk.smartlook.analytics.exception;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.util.Log;

import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.util.DebugLog;

public final class CrashHandler {
    public static final Companion companion = new Companion(null);
    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * The handler that was in place when install ran; it is called after each crash and restored
     * by uninstall.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Lookups are deferred until the first crash, so DisplayInfoHolder is not touched by install
     * itself.
     */
    private final Lazy trackerLazy = LazyKt.lazy(TrackerProvider.INSTANCE);
    private final Lazy sessionHandlerLazy = LazyKt.lazy(SessionHandlerProvider.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Closing with stop set to true saves the current record and marks the session closing.
     * Delegating to the previous handler afterwards means the crash still reaches whatever was
     * installed before.
     */
    private final void handleException(Thread thread, Throwable throwable) {
        DebugLog.logError(TAG, throwable);
        EventTracker tracker = getTracker();
        String stackTrace = Log.getStackTraceString(throwable);
        tracker.trackCrash(stackTrace);
        SessionTracker sessionTracker = getSessionHandler();
        sessionTracker.closeSession(true);
        Thread.UncaughtExceptionHandler previous = defaultHandler;
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private final EventTracker getTracker() {
        return (EventTracker) trackerLazy.getValue();
    }

    private final SessionTracker getSessionHandler() {
        return (SessionTracker) sessionHandlerLazy.getValue();
    }

    /**
     * Must be called once before uninstall; the previous global handler is saved first so it can
     * be chained and restored.
     */
    public final void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                handleException(thread, throwable);
            }
        });
    }

    /**
     * If install has not run, nothing is saved and the global handler is left untouched.
     */
    public final void uninstall() {
        Thread.UncaughtExceptionHandler previous = defaultHandler;
        if (previous != null) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        defaultHandler = null;
    }
}
