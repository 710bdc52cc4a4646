/*
 * A no-argument function object whose invoke returns the SessionRestManager that
 * DisplayInfoHolder.getRecorderApiHandler supplies, shared through the single INSTANCE so callers
 * can obtain it lazily.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

final class RestManagerFactory extends Lambda implements Function0 {
    public static final RestManagerFactory INSTANCE = new RestManagerFactory();

    RestManagerFactory() {
        super(0);
    }

    @NotNull
    public final SessionRestManager createRestManager() {
        return DisplayInfoHolder.getRecorderApiHandler();
    }

    @Override
    public final Object invoke() {
        return createRestManager();
    }
}
