/*
 * Builds a fresh CachedSessionManager on each invoke; DisplayInfoHolder wraps INSTANCE in a lazy,
 * so it runs once on first use.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionManager;

import org.jetbrains.annotations.NotNull;

final class CacheHandlerFactory extends Lambda implements Function0 {
    public static final CacheHandlerFactory INSTANCE = new CacheHandlerFactory();

    CacheHandlerFactory() {
        // Arity 0 tells Kotlin's Lambda base that this function takes no arguments.
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final CachedSessionManager create() {
        return new CachedSessionManager();
    }
}
