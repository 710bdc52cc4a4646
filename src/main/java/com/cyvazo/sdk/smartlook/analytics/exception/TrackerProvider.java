/*
 * Provides the event tracker from DisplayInfoHolder as a no-argument Kotlin function, which
 * CrashHandler uses to fetch the tracker lazily on its first crash.
 */
package com.cyvazo.sdk.smartlook.analytics.exception;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

final class TrackerProvider extends Lambda implements Function0 {

    public static final TrackerProvider INSTANCE = new TrackerProvider();

    TrackerProvider() {
        super(0);
    }

    /**
     * The lazy holder calls this once and keeps the returned tracker.
     */
    @Override
    public final Object invoke() {
        return this.getTracker();
    }

    @NotNull
    public final EventTracker getTracker() {
        return DisplayInfoHolder.getTracker();
    }
}
