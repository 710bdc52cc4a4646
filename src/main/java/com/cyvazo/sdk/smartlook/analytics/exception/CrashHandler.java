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
    private static final String TAG = companion.getClass().getSimpleName();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private final Lazy trackerLazy = LazyKt.lazy(TrackerProvider.INSTANCE);
    private final Lazy sessionHandlerLazy = LazyKt.lazy(SessionHandlerProvider.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void handleException(Thread thread, Throwable throwable) {
        DebugLog.logError(TAG, throwable);
        EventTracker tracker = getTracker2();
        String stackTrace = Log.getStackTraceString(throwable);
        tracker.trackCrash(stackTrace);
        SessionTracker sessionTracker = getSessionHandler2();
        boolean closing = true;
        sessionTracker.closeSession(closing);
        Thread.UncaughtExceptionHandler previous = defaultHandler;
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private final EventTracker getTracker2() {
        return (EventTracker) trackerLazy.getValue();
    }

    private final SessionTracker getSessionHandler2() {
        return (SessionTracker) sessionHandlerLazy.getValue();
    }

    public final void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        defaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) (new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                handleException(thread, throwable);
            }
        }));
    }

    public final void uninstall() {
        Thread.UncaughtExceptionHandler previous = defaultHandler;
        if (previous != null) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        defaultHandler = (Thread.UncaughtExceptionHandler) null;
    }
}
