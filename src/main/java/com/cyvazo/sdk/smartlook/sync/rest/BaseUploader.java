/*
 * Reads CheckResponse and InitResponse values for uploaders, from either a cached-session store or
 * the live session tracker, chosen by a useCache flag. Both handlers come from DisplayInfoHolder
 * through Kotlin Lazy delegates, so building an uploader does no lookup. The first getter call
 * resolves a handler, and later calls reuse it. The variants that take a session name read
 * settings from a named SessionInstance. With useCache that name is only null-checked and never
 * used.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionManager;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseUploader {
    /**
     * Kotlin property references for the two delegated properties, sessionHandler first and then
     * cacheHandler.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseUploader.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionTracker;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseUploader.class), "cacheHandler", "getCacheHandler()Lcom/cyvazo/sdk/smartlook/analytics/CachedSessionManager;"))};
    /**
     * Filled on the first getCacheHandler call by CacheHandlerSupplier; LazyKt.lazy with no mode
     * synchronizes that first computation.
     */
    @NotNull
    private final Lazy cacheHandler$delegate = LazyKt.lazy(CacheHandlerSupplier.INSTANCE);
    /**
     * Filled on the first getSessionHandler call by SessionHandlerSupplier, under the same
     * one-time lazy rule.
     */
    @NotNull
    private final Lazy sessionHandler$delegate = LazyKt.lazy(SessionHandlerSupplier.INSTANCE);

    // useCache selects the cache handler instead of the session handler
    @Nullable
    public final CheckResponse getCheckResponse(boolean useCache) {
        if (useCache) {
            return getCacheHandler().getCheckResponse();
        }
        return getSessionHandler().getCheckResponse();
    }

    @Nullable
    public final CheckResponse getSessionCheckResponse(boolean useCache, @NotNull String sessionName) {
        Intrinsics.checkParameterIsNotNull(sessionName, "sessionName");
        // The cache path returns the single cached CheckResponse whatever sessionName is.
        if (useCache) {
            return getCacheHandler().getCheckResponse();
        }
        SessionInstance session = getSessionHandler().getSession(sessionName);
        // Throws if the tracker returns null for this name, so an unknown session fails here
        // instead of returning null.
        Intrinsics.checkExpressionValueIsNotNull(session, "sessionHandler.getSession(sessionName)");
        return session.getSettings();
    }

    @Nullable
    public final InitResponse getSessionInitResponse(boolean useCache, @NotNull String recordingOrder, @NotNull String sessionName) {
        Intrinsics.checkParameterIsNotNull(recordingOrder, "recordingOrder");
        Intrinsics.checkParameterIsNotNull(sessionName, "sessionName");
        // recordingOrder is the key for the InitResponse in both branches; only the session branch
        // also selects a session by name first.
        if (useCache) {
            return getCacheHandler().getInitResponse(recordingOrder);
        }
        return getSessionHandler().getSession(sessionName).getInitResponse(recordingOrder);
    }

    @Nullable
    public final InitResponse getInitResponse(boolean useCache, @NotNull String recordingOrder) {
        Intrinsics.checkParameterIsNotNull(recordingOrder, "recordingOrder");
        if (useCache) {
            return getCacheHandler().getInitResponse(recordingOrder);
        }
        return getSessionHandler().getInitResponse(recordingOrder);
    }

    @NotNull
    protected final SessionTracker getSessionHandler() {
        // The cast is needed because the Lazy field is raw; the first call here runs
        // SessionHandlerSupplier.
        return (SessionTracker) this.sessionHandler$delegate.getValue();
    }

    @NotNull
    protected final CachedSessionManager getCacheHandler() {
        return (CachedSessionManager) this.cacheHandler$delegate.getValue();
    }
}
