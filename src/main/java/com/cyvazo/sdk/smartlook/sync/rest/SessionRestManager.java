/*
 * Runs the session handshake with the recording backend: a check call, then an identify call and
 * an init call, plus a separate update call for referrer data. Each step reads its inputs from
 * InitResponseStore, builds a request, sends it through a lazily obtained ApiClient and enqueues a
 * callback. The useCache flag picks which handler receives results and errors: the cache handler
 * or the live session handler. When check or init fails on the live path and a session exists but
 * is not active, ensureSettings is scheduled after a fixed delay. On the cache path the failure is
 * reported at once through uploadError.
 */
package com.cyvazo.sdk.smartlook.sync.rest;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.os.Handler;

import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.api.ResponseCallbackAdapter;
import com.cyvazo.sdk.smartlook.api.model.CheckRequest;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.cyvazo.sdk.smartlook.api.model.InitRequest;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.api.model.SessionData;
import com.cyvazo.sdk.smartlook.api.model.UpdateRequest;
import com.cyvazo.sdk.smartlook.di.ApiHolder;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;
import com.cyvazo.sdk.smartlook.util.Logger;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;

public final class SessionRestManager extends BaseUploader {
    /**
     * Delay before a fallback runnable runs, set to 4000 ms in the static block.
     */
    private static final long fallbackDelayMillis;
    /**
     * Holds the ApiClient, fetched from ApiHolder on the first getApiClient call and reused
     * afterwards.
     */
    private final Lazy apiClient$delegate;
    private static final String tag = SessionRestManager.class.getSimpleName();
    static final KProperty[] propertyReferences = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionRestManager.class), "apiClient", "getApiClient()Lcom/cyvazo/sdk/smartlook/sync/rest/ApiClient;"))};
    public static final Companion Companion = new Companion();

    /**
     * Immutable value holding the arguments of one init call. The sid kept here is later compared
     * with the SID the server returns.
     */
    public static final class InitRequestBundle {

        @NotNull
        private final InitRequest initRequest;

        @NotNull
        private final String lookup;

        @Nullable
        private final String sid;

        public InitRequestBundle(@NotNull InitRequest initRequest, @NotNull String lookup, @Nullable String sid) {
            Intrinsics.checkParameterIsNotNull(initRequest, "initRequest");
            Intrinsics.checkParameterIsNotNull(lookup, "lookup");
            this.initRequest = initRequest;
            this.lookup = lookup;
            this.sid = sid;
        }

        @NotNull
        public final InitRequest getInitRequest() {
            return this.initRequest;
        }

        @NotNull
        public final String getLookup() {
            return this.lookup;
        }

        @Nullable
        public final String getSid() {
            return this.sid;
        }

        /**
         * Each set bit in mask keeps the existing field instead of the passed value: bit 1 keeps
         * initRequest, bit 2 keeps lookup and bit 4 keeps sid. For example, mask 6 replaces only
         * initRequest.
         */
        @NotNull
        public static InitRequestBundle copy$default(InitRequestBundle initRequestBundle, InitRequest initRequest, String lookup, String sid, int mask) {
            if ((mask & 1) != 0) {
                initRequest = initRequestBundle.initRequest;
            }
            if ((mask & 2) != 0) {
                lookup = initRequestBundle.lookup;
            }
            if ((mask & 4) != 0) {
                sid = initRequestBundle.sid;
            }
            return initRequestBundle.copy(initRequest, lookup, sid);
        }

        @NotNull
        public final InitRequest component1() {
            return getInitRequest();
        }

        @NotNull
        public final String component2() {
            return getLookup();
        }

        @Nullable
        public final String component3() {
            return getSid();
        }

        @NotNull
        public final InitRequestBundle copy(@NotNull InitRequest initRequest, @NotNull String lookup, @Nullable String sid) {
            Intrinsics.checkParameterIsNotNull(initRequest, "initRequest");
            Intrinsics.checkParameterIsNotNull(lookup, "lookup");
            return new InitRequestBundle(initRequest, lookup, sid);
        }

        @Override
        @NotNull
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("InitRequestBundle(initRequest=");
            sb.append(getInitRequest());
            sb.append(", lookup=");
            sb.append(getLookup());
            sb.append(", sid=");
            sb.append(getSid());
            sb.append(")");
            return sb.toString();
        }

        /**
         * Combines the fields as (initRequest*31 + lookup)*31 + sid, using 0 for null. For
         * example, hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026, which matches equals because both
         * use the same three fields.
         */
        @Override
        public final int hashCode() {
            InitRequest initRequestCopy = getInitRequest();
            int sidPart = 0;
            int initRequestPart = (initRequestCopy != null ? initRequestCopy.hashCode() : 0) * 31;
            String lookupCopy = getLookup();
            int lookupPart = (initRequestPart + (lookupCopy != null ? lookupCopy.hashCode() : 0)) * 31;
            String sidCopy = getSid();
            if (sidCopy != null) {
                sidPart = sidCopy.hashCode();
            }
            return lookupPart + sidPart;
        }

        @Override
        public final boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof InitRequestBundle) {
                    InitRequestBundle initRequestBundle = (InitRequestBundle) other;
                    // Compares all three fields with null-safe equality, so two bundles whose sid
                    // values are both null are equal.
                    if (!Intrinsics.areEqual(getInitRequest(), initRequestBundle.getInitRequest()) || !Intrinsics.areEqual(getLookup(), initRequestBundle.getLookup()) || !Intrinsics.areEqual(getSid(), initRequestBundle.getSid())) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Supplies the lazy delegate with the ApiClient held by ApiHolder.Companion, the same source
     * that ApiClientFactory uses.
     */
    static final class ApiClientSupplier extends Lambda implements Function0 {
        public static final ApiClientSupplier INSTANCE = new ApiClientSupplier();

        ApiClientSupplier() {
            super(0);
        }

        @NotNull
        public final ApiClient createApiClient() {
            return ApiHolder.Companion.getApiClient();
        }

        @Override
        public final Object invoke() {
            return createApiClient();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Callback for the identify call. A failure changes nothing, so a later sendIdentifyRequest
     * may send it again.
     */
    public static final class IdentifyCallback implements ResponseCallbackAdapter.ResponseListener<GeneralResponse> {
        IdentifyCallback() {
        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onSuccess(@NotNull GeneralResponse responseBody) {
            Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
            // Setting this flag makes shouldSkipIdentify return true, which stops later identify
            // calls.
            InitResponseStore.setIdentifyAlreadyDone(true);
            InitResponseStore.setIdentifySent(true);
        }
    }

    /**
     * Callback for the update call. On failure the referrer-force flag stays as it was.
     */
    public static final class UpdateCallback implements ResponseCallbackAdapter.ResponseListener<GeneralResponse> {
        UpdateCallback() {
        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onSuccess(@NotNull GeneralResponse responseBody) {
            Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
            // Clears the force flag only once the server has accepted the referrer update.
            InitResponseStore.setReferrerUpdateForce(false);
        }
    }

    static {
        fallbackDelayMillis = TimeUnit.SECONDS.toMillis(4L);
    }

    public SessionRestManager() {
        // Defers creating the client until first use. Kotlin's default lazy is synchronized, so
        // concurrent first calls still share one instance.
        this.apiClient$delegate = LazyKt.lazy(ApiClientSupplier.INSTANCE);
    }

    /**
     * Returns null, and no init call is made, when no check response is available or no vid is
     * stored. The sid may stay null.
     */
    private final InitRequestBundle createInitRequestBundle(boolean useCache) {
        CheckResponse checkResponse = getCheckResponse(useCache);
        if (checkResponse == null) {
            return null;
        }
        // On the cache path the sid comes from the cache handler. Otherwise it is the live
        // session's sid, or the SID of the last stored init response when that is missing.
        String sid = useCache ? getCacheHandler().getSessionId() : getSessionHandler().getSid();
        if (!useCache && sid == null) {
            // Fall back to the SID of the last stored init response
            InitResponse lastInitResponse = InitResponseStore.getInitResponse();
            sid = lastInitResponse != null ? lastInitResponse.getSid() : null;
        }
        String apiKey = InitResponseStore.getSettingKey();
        String vid = InitResponseStore.getSettingVid();
        if (vid == null) {
            return null;
        }
        CheckResponse.RecordingSettings recording = checkResponse.getRecording();
        // writerHost comes from the check response's recording settings and is null when that
        // response has none. The lookup value is always "find".
        return new InitRequestBundle(new InitRequest(apiKey, vid, recording != null ? recording.getWriterHost() : null), "find", sid);
    }

    /**
     * Returns null unless both the session id and the vid are non-empty.
     * checkExpressionValueIsNotNull throws if getSessionId returned null.
     */
    private final UpdateRequest createUpdateRequest(SessionInstance sessionInstance) {
        String sessionId = sessionInstance.getSessionId();
        String vid = sessionInstance.getSettings().getVid();
        Intrinsics.checkExpressionValueIsNotNull(sessionId, "sid");
        boolean missing = true;
        if (sessionId.length() != 0) {
            if (!(vid == null || vid.length() == 0)) {
                missing = false;
            }
            if (!missing) {
                return new UpdateRequest(vid, sessionId, InitResponseStore.getReferrerValue(), InitResponseStore.getReferrerSource());
            }
        }
        return null;
    }

    /**
     * Checks the session state again when it runs, because the session may have started or ended
     * during the delay. It always uses record order "0".
     */
    private final Runnable createFallbackSendRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                if (SessionRestManager.this.getSessionHandler().getCurrentSession() != null && !SessionRestManager.this.getSessionHandler().isSessionActive()) {
                    SessionRestManager.this.getSessionHandler().ensureSettings("0");
                }
            }
        };
    }

    /**
     * Same check as the fallback runnable, but passes on the record order of the init attempt that
     * failed.
     */
    private final Runnable createSendRunnable(final String recordOrder) {
        return new Runnable() {
            @Override
            public final void run() {
                if (SessionRestManager.this.getSessionHandler().getCurrentSession() != null && !SessionRestManager.this.getSessionHandler().isSessionActive()) {
                    SessionRestManager.this.getSessionHandler().ensureSettings(recordOrder);
                }
            }
        };
    }

    /**
     * The cache path reports the error at once. The live path retries only when a session exists
     * that is not yet active; otherwise the failure is just logged.
     */
    private final void fallbackOnCheckFailure(boolean useCache) {
        String logTag = tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "Check rest call failed and trying to fallback!", new Object[0]);
        if (useCache) {
            getCacheHandler().uploadError();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isSessionActive()) {
            scheduleRunnable(createFallbackSendRunnable());
        }
    }

    /**
     * Mirrors fallbackOnCheckFailure, but the delayed retry carries the original recordOrder
     * instead of "0".
     */
    private final void fallbackOnInitFailure(boolean useCache, String recordOrder) {
        String logTag = tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "Init rest call failed and trying to fallback!", new Object[0]);
        if (useCache) {
            getCacheHandler().uploadError();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isSessionActive()) {
            scheduleRunnable(createSendRunnable(recordOrder));
        }
    }

    private final ApiClient getApiClient() {
        return (ApiClient) this.apiClient$delegate.getValue();
    }

    /**
     * lastSid is the sid sent in the request. A mismatch is only logged, and the server's SID is
     * accepted either way.
     */
    private final void handleInitResponse(boolean useCache, String recordOrder, InitResponse initResponse, String lastSid) {
        if (!Intrinsics.areEqual(lastSid, initResponse.getSid())) {
            String logTag = tag;
            Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
            if (lastSid == null) {
                lastSid = "null";
            }
            Logger.debug(logTag, "Server returned different SID: lastSid=[" + lastSid + "] newSid=[" + initResponse.getSid() + ']', new Object[0]);
        }
        // On the live path the response is also saved in InitResponseStore, which
        // createInitRequestBundle later reads for its fallback sid. Cached responses are never
        // saved there.
        if (!useCache) {
            InitResponseStore.setInitResponse(initResponse);
            getSessionHandler().setInitResponse(initResponse, recordOrder);
            return;
        }
        getCacheHandler().setInitResponse(initResponse, recordOrder);
    }

    /**
     * Stores the check response, tries identify, hands the response to the chosen handler and then
     * starts init.
     */
    private final void saveAndSendRecording(boolean useCache, CheckResponse checkResponse) {
        InitResponseStore.applyCheckResponse(checkResponse);
        sendIdentifyRequest();
        if (!useCache) {
            getSessionHandler().setCheckResponse(checkResponse);
        } else {
            getCacheHandler().setCheckResponse(checkResponse);
        }
        // Init runs last: createInitRequestBundle reads a check response through getCheckResponse
        // and returns early when it gets null.
        sendInitRequest(useCache);
    }

    /**
     * Same storage as saveAndSendRecording, but with no identify or init call. Used when the
     * server allows no recording and gives no vid.
     */
    private final void saveCheckResponse(CheckResponse checkResponse, boolean useCache) {
        InitResponseStore.applyCheckResponse(checkResponse);
        if (!useCache) {
            getSessionHandler().setCheckResponse(checkResponse);
        } else {
            getCacheHandler().setCheckResponse(checkResponse);
        }
    }

    /**
     * A no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one. The runnable runs fallbackDelayMillis (4000 ms) later.
     */
    private final void scheduleRunnable(Runnable runnable) {
        new Handler().postDelayed(runnable, fallbackDelayMillis);
    }

    /**
     * Also true when the SDK is disabled, so no update is sent in that case even if a session
     * exists.
     */
    private final boolean isInvalidSession(SessionInstance sessionInstance) {
        return !InitResponseStore.isSdkEnabled() || sessionInstance == null || sessionInstance.getSettings() == null;
    }

    // Returns true when the identify request must not be sent.
    private final boolean shouldSkipIdentify() {
        // Identify is sent only when all of these hold: a non-empty vid, a non-empty custom user
        // id, identify not yet done, and a consent whose api flag is true. A missing consent
        // counts as false.
        String vid = InitResponseStore.getSettingVid();
        if (!(vid == null || vid.length() == 0)) {
            String userId = InitResponseStore.getSessionCustomUserId();
            if (!(userId == null || userId.length() == 0) && !InitResponseStore.isIdentifyAlreadyDone()) {
                CheckResponse.Consent consent = InitResponseStore.getConsent();
                if (consent != null ? consent.getApi() : false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The request reads key, vid, custom user id and properties from InitResponseStore at call
     * time, and the response is handled asynchronously.
     */
    public final void sendCheckRequest(final boolean useCache) {
        CheckRequest checkRequest = new CheckRequest(InitResponseStore.getSettingKey(), InitResponseStore.getSettingVid(), InitResponseStore.getSessionCustomUserId(), InitResponseStore.getSessionCustomUserProps());
        Call<CheckResponse> checkCall = getApiClient().sendCheckRequest(checkRequest);
        ResponseCallbackAdapter.ResponseListener<CheckResponse> responseListener = new ResponseCallbackAdapter.ResponseListener<CheckResponse>() {
            @Override
            public final void onFailure() {
                SessionRestManager.this.fallbackOnCheckFailure(useCache);
            }

            @Override
            public final void onSuccess(@NotNull CheckResponse checkResponse) {
                Intrinsics.checkParameterIsNotNull(checkResponse, "checkResponse");
                // Three outcomes: no vid and recording not allowed means store only; no vid but
                // recording allowed is treated as a failure; a vid present continues to identify
                // and init.
                if (checkResponse.getVid() == null && !checkResponse.isRecordingAllowed()) {
                    SessionRestManager.this.saveCheckResponse(checkResponse, useCache);
                } else if (checkResponse.getVid() == null) {
                    SessionRestManager.this.fallbackOnCheckFailure(useCache);
                } else {
                    SessionRestManager.this.saveAndSendRecording(useCache, checkResponse);
                }
            }
        };
        checkCall.enqueue(new ResponseCallbackAdapter(responseListener));
    }

    /**
     * Sends nothing when shouldSkipIdentify returns true. A successful reply marks identify as
     * done through IdentifyCallback.
     */
    public final void sendIdentifyRequest() {
        if (shouldSkipIdentify()) {
            return;
        }
        String vid = InitResponseStore.getSettingVid();
        // shouldSkipIdentify has already required a non-empty vid, and this check throws
        // NullPointerException if the stored value is null when read again.
        if (vid == null) {
            Intrinsics.throwNpe();
        }
        Call<GeneralResponse> identifyCall = getApiClient().sendIdentifyRequest(new SessionData(vid, InitResponseStore.getSessionCustomUserId(), InitResponseStore.getSessionCustomUserProps()));
        ResponseCallbackAdapter.ResponseListener identifyCallback = new IdentifyCallback();
        identifyCall.enqueue(new ResponseCallbackAdapter(identifyCallback));
    }

    /**
     * Uses record order "0", the same value the check-failure fallback passes to ensureSettings.
     */
    public final void sendInitRequest(boolean useCache) {
        sendInitRequestWithOrder(useCache, "0");
    }

    /**
     * recordOrder goes unchanged to the handler on success and to the delayed fallback on failure.
     */
    public final void sendInitRequestWithOrder(final boolean useCache, @NotNull final String recordOrder) {
        Intrinsics.checkParameterIsNotNull(recordOrder, "recordOrder");
        final InitRequestBundle initRequestBundle = createInitRequestBundle(useCache);
        // No bundle means no call and no fallback, so the caller gets no signal.
        if (initRequestBundle == null) {
            return;
        }
        Call<InitResponse> initCall = getApiClient().sendInitRequestBundle(initRequestBundle);
        ResponseCallbackAdapter.ResponseListener<InitResponse> responseListener = new ResponseCallbackAdapter.ResponseListener<InitResponse>() {
            @Override
            public final void onFailure() {
                SessionRestManager.this.fallbackOnInitFailure(useCache, recordOrder);
            }

            @Override
            public final void onSuccess(@NotNull InitResponse initResponse) {
                Intrinsics.checkParameterIsNotNull(initResponse, "initResponse");
                // A reply that lacks either rid or sid follows the same path as a network failure.
                if (initResponse.getRid() == null || initResponse.getSid() == null) {
                    SessionRestManager.this.fallbackOnInitFailure(useCache, recordOrder);
                } else {
                    SessionRestManager.this.handleInitResponse(useCache, recordOrder, initResponse, initRequestBundle.getSid());
                }
            }
        };
        initCall.enqueue(new ResponseCallbackAdapter(responseListener));
    }

    /**
     * Returns silently when the session is invalid or no update request can be built; otherwise it
     * enqueues the update with UpdateCallback.
     */
    public final void sendUpdateRequest() {
        SessionInstance currentSession = getSessionHandler().getCurrentSession();
        if (isInvalidSession(currentSession)) {
            return;
        }
        Intrinsics.checkExpressionValueIsNotNull(currentSession, "session");
        UpdateRequest updateRequest = createUpdateRequest(currentSession);
        if (updateRequest == null) {
            return;
        }
        getApiClient().sendUpdateRequest(updateRequest).enqueue(new ResponseCallbackAdapter(new UpdateCallback()));
    }
}
