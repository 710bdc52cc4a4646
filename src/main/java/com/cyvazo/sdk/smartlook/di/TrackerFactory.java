/*
 * Builds an EventTracker for DisplayInfoHolder's tracker Lazy; the Lazy calls invoke on the first
 * provideTracker call and reuses the result afterwards.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.events.EventTracker;

import org.jetbrains.annotations.NotNull;

final class TrackerFactory extends Lambda implements Function0 {
    public static final TrackerFactory INSTANCE = new TrackerFactory();

    TrackerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final EventTracker create() {
        return new EventTracker();
    }
}
