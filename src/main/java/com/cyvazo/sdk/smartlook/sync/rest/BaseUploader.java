package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.g;
import a.d.b.k;
import a.d.b.m;
import a.e_2;
import a.f.e;
import a.f_2;

import com.cyvazo.sdk.smartlook.analytics.CachedSessionManager;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseUploader {
    static final e[] $$delegatedProperties = new e[]{(e) m.a(new k(m.a(BaseUploader.class), "sessionHandler", "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;")), (e) m.a(new k(m.a(BaseUploader.class), "cacheHandler", "getCacheHandler()Lcom/cyvazo/sdk/smartlook/analytics/CacheHandler;"))};
    @NotNull
    private final e_2 cacheHandler$delegate = f_2.a((a.d.a.a_2) CacheHandlerSupplier.INSTANCE);
    @NotNull
    private final e_2 sessionHandler$delegate = f_2.a((a.d.a.a_2) SessionHandlerSupplier.INSTANCE);

    // useCache selects the cache handler instead of the session handler
    @Nullable
    public final CheckResponse getSession(boolean useCache) {
        if (useCache) {
            return getCacheHandler().getCheckResponse();
        }
        return getSessionHandler().getCheckResponse();
    }

    @Nullable
    public final CheckResponse getSessionByName(boolean useCache, @NotNull String sessionName) {
        g.b(sessionName, "sessionName");
        if (useCache) {
            return getCacheHandler().getCheckResponse();
        }
        SessionInstance session = getSessionHandler().getSession(sessionName);
        g.a(session, "sessionHandler.getMemoryCachedSession(sessionName)");
        return session.getSettings();
    }

    @Nullable
    public final InitResponse getRecording(boolean useCache, @NotNull String recordingOrder, @NotNull String sessionName) {
        g.b(recordingOrder, "recordingOrder");
        g.b(sessionName, "sessionName");
        if (useCache) {
            return getCacheHandler().getInitResponse(recordingOrder);
        }
        return getSessionHandler().getSession(sessionName).getInitResponse(recordingOrder);
    }

    @Nullable
    public final InitResponse getCachedRecording(boolean useCache, @NotNull String recordingOrder) {
        g.b(recordingOrder, "recordingOrder");
        if (useCache) {
            return getCacheHandler().getInitResponse(recordingOrder);
        }
        return getSessionHandler().getInitResponse(recordingOrder);
    }

    @NotNull
    protected final SessionTracker getSessionHandler() {
        return (SessionTracker) this.sessionHandler$delegate.a();
    }

    @NotNull
    protected final CachedSessionManager getCacheHandler() {
        return (CachedSessionManager) this.cacheHandler$delegate.a();
    }
}
