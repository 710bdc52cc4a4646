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
import retrofit2.Callback;

public final class SessionRestManager extends BaseUploader {
    private static final long fallbackDelayMillis;
    private final Lazy restHandler$delegate;
    private static final String tag = SessionRestManager.class.getSimpleName();
    static final KProperty[] propertyReferences = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionRestManager.class), "restHandler", "getRestHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RestHandler;"))};
    public static final Companion Companion = new Companion();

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
        public final InitRequest getInitRequestCopy() {
            return this.initRequest;
        }

        @NotNull
        public final String getLookupCopy() {
            return this.lookup;
        }

        @Nullable
        public final String getSidCopy() {
            return this.sid;
        }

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
            return getInitRequestCopy();
        }

        @NotNull
        public final String component2() {
            return getLookupCopy();
        }

        @Nullable
        public final String component3() {
            return getSidCopy();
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
            sb.append(getInitRequestCopy());
            sb.append(", lookup=");
            sb.append(getLookupCopy());
            sb.append(", sid=");
            sb.append(getSidCopy());
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final int hashCode() {
            InitRequest initRequestCopy = getInitRequestCopy();
            int sidPart = 0;
            int initRequestPart = (initRequestCopy != null ? initRequestCopy.hashCode() : 0) * 31;
            String lookupCopy = getLookupCopy();
            int lookupPart = (initRequestPart + (lookupCopy != null ? lookupCopy.hashCode() : 0)) * 31;
            String sidCopy = getSidCopy();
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
                    if (!Intrinsics.areEqual(getInitRequestCopy(), initRequestBundle.getInitRequestCopy()) || !Intrinsics.areEqual((Object) getLookupCopy(), (Object) initRequestBundle.getLookupCopy()) || !Intrinsics.areEqual((Object) getSidCopy(), (Object) initRequestBundle.getSidCopy())) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
    }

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

    public static final class IdentifyCallback implements ResponseCallbackAdapter.ResponseListener<GeneralResponse> {
        IdentifyCallback() {
        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onSuccess(@NotNull GeneralResponse responseBody) {
            Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
            InitResponseStore.setIdentifyAlreadyDone(true);
            InitResponseStore.setIdentifySent(true);
        }
    }

    public static final class UpdateCallback implements ResponseCallbackAdapter.ResponseListener<GeneralResponse> {
        UpdateCallback() {
        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onSuccess(@NotNull GeneralResponse responseBody) {
            Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
            InitResponseStore.setReferrerUpdateForce(false);
        }
    }

    static {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        fallbackDelayMillis = timeUnit.toMillis(4L);
    }

    public SessionRestManager() {
        Lazy lazyClient;
        lazyClient = LazyKt.lazy((Function0) ApiClientSupplier.INSTANCE);
        this.restHandler$delegate = lazyClient;
    }

    private final InitRequestBundle createInitRequestBundle(boolean forRecorder) {
        CheckResponse checkResponse = getSession(forRecorder);
        if (checkResponse == null) {
            return null;
        }
        String sid = forRecorder ? getCacheHandler().getSessionId() : getSessionHandler().getSessionUrl();
        if (!forRecorder && sid == null) {
            // Fall back to the SID of the last stored init response
            InitResponse lastInitResponse = InitResponseStore.getInitResponse();
            sid = lastInitResponse != null ? lastInitResponse.getSid() : null;
        }
        String apiKey = InitResponseStore.getSettingKey();
        String group = InitResponseStore.getSettingVid();
        if (group == null) {
            return null;
        }
        CheckResponse.RecordingSettings recording = checkResponse.getRecording();
        return new InitRequestBundle(new InitRequest(apiKey, group, recording != null ? recording.getWriterHost() : null), "find", sid);
    }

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

    private final Runnable createFallbackSendRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                if (SessionRestManager.this.getSessionHandler().getCurrentSession() != null && !SessionRestManager.this.getSessionHandler().isSessionActive()) {
                    SessionRestManager.this.getSessionHandler().setSessionUrl("0");
                }
            }
        };
    }

    private final Runnable createSendRunnable(final String recordOrder) {
        return new Runnable() {
            @Override
            public final void run() {
                if (SessionRestManager.this.getSessionHandler().getCurrentSession() != null && !SessionRestManager.this.getSessionHandler().isSessionActive()) {
                    SessionRestManager.this.getSessionHandler().setSessionUrl(recordOrder);
                }
            }
        };
    }

    private final void fallbackOnCheckFailure(boolean forRecorder) {
        String logTag = tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "Check rest call failed and trying to fallback!", new Object[0]);
        if (forRecorder) {
            getCacheHandler().uploadError2();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isSessionActive()) {
            scheduleRunnable(createFallbackSendRunnable());
        }
    }

    private final void fallbackOnInitFailure(boolean forRecorder, String recordOrder) {
        String logTag = tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        Logger.debug(logTag, "Init rest call failed and trying to fallback!", new Object[0]);
        if (forRecorder) {
            getCacheHandler().uploadError2();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isSessionActive()) {
            scheduleRunnable(createSendRunnable(recordOrder));
        }
    }

    private final ApiClient getApiClient() {
        Lazy delegate = this.restHandler$delegate;
        return (ApiClient) delegate.getValue();
    }

    private final void handleInitResponse(boolean forRecorder, String recordOrder, InitResponse initResponse, String lastSid) {
        if (!Intrinsics.areEqual((Object) lastSid, (Object) initResponse.getSid())) {
            String logTag = tag;
            Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
            if (lastSid == null) {
                lastSid = "null";
            }
            Logger.debug(logTag, "Server returned different SID: lastSid=[" + lastSid + "] newSid=[" + initResponse.getSid() + ']', new Object[0]);
        }
        if (!forRecorder) {
            InitResponseStore.setInitResponse(initResponse);
            getSessionHandler().setInitResponse(initResponse, recordOrder);
            return;
        }
        getCacheHandler().setInitResponse2(initResponse, recordOrder);
    }

    private final void saveAndSendRecording(boolean forRecorder, CheckResponse checkResponse) {
        InitResponseStore.applyCheckResponse(checkResponse);
        sendIdentifyRequest();
        if (!forRecorder) {
            getSessionHandler().setCheckResponse(checkResponse);
        } else {
            getCacheHandler().setCheckResponse2(checkResponse);
        }
        sendInitRequest(forRecorder);
    }

    private final void saveAndSendSession(CheckResponse checkResponse, boolean forRecorder) {
        InitResponseStore.applyCheckResponse(checkResponse);
        if (!forRecorder) {
            getSessionHandler().setCheckResponse(checkResponse);
        } else {
            getCacheHandler().setCheckResponse2(checkResponse);
        }
    }

    private final void scheduleRunnable(Runnable runnable) {
        new Handler().postDelayed(runnable, fallbackDelayMillis);
    }

    private final boolean isInvalidSession(SessionInstance sessionInstance) {
        return !InitResponseStore.isSdkEnabled() || sessionInstance == null || sessionInstance.getSettings() == null;
    }

    // Returns true when the identify request must not be sent.
    private final boolean canUseRest() {
        String group = InitResponseStore.getSettingVid();
        if (!(group == null || group.length() == 0)) {
            String sessionToken = InitResponseStore.getSessionCustomUserId();
            if (!(sessionToken == null || sessionToken.length() == 0) && !InitResponseStore.isIdentifyAlreadyDone()) {
                CheckResponse.Consent consent = InitResponseStore.getConsent();
                if (consent != null ? consent.getApi() : false) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void sendCheckRequest(final boolean forRecorder) {
        CheckRequest checkRequest = new CheckRequest(InitResponseStore.getSettingKey(), InitResponseStore.getSettingVid(), InitResponseStore.getSessionCustomUserId(), InitResponseStore.getSessionCustomUserProps());
        Call<CheckResponse> checkCall = getApiClient().sendCheckRequest(checkRequest);
        ResponseCallbackAdapter.ResponseListener<CheckResponse> responseListener = new ResponseCallbackAdapter.ResponseListener<CheckResponse>() {
            @Override
            public final void onFailure() {
                SessionRestManager.this.fallbackOnCheckFailure(forRecorder);
            }

            @Override
            public final void onSuccess(@NotNull CheckResponse checkResponse) {
                Intrinsics.checkParameterIsNotNull(checkResponse, "responseBody");
                if (checkResponse.getVid() == null && !checkResponse.isRecordingAllowed()) {
                    SessionRestManager.this.saveAndSendSession(checkResponse, forRecorder);
                } else if (checkResponse.getVid() == null) {
                    SessionRestManager.this.fallbackOnCheckFailure(forRecorder);
                } else {
                    SessionRestManager.this.saveAndSendRecording(forRecorder, checkResponse);
                }
            }
        };
        checkCall.enqueue((Callback) new ResponseCallbackAdapter(responseListener));
    }

    public final void sendIdentifyRequest() {
        if (canUseRest()) {
            return;
        }
        String group = InitResponseStore.getSettingVid();
        if (group == null) {
            Intrinsics.throwNpe();
        }
        Call<GeneralResponse> identifyCall = getApiClient().sendIdentifyRequest(new SessionData(group, InitResponseStore.getSessionCustomUserId(), InitResponseStore.getSessionCustomUserProps()));
        ResponseCallbackAdapter.ResponseListener identifyCallback = new IdentifyCallback();
        identifyCall.enqueue((Callback) new ResponseCallbackAdapter(identifyCallback));
    }

    public final void sendInitRequest(boolean forRecorder) {
        sendInitRequestWithOrder(forRecorder, "0");
    }

    public final void sendInitRequestWithOrder(final boolean forRecorder, @NotNull final String recordOrder) {
        Intrinsics.checkParameterIsNotNull(recordOrder, "recordOrder");
        final InitRequestBundle initRequestBundle = createInitRequestBundle(forRecorder);
        if (initRequestBundle == null) {
            return;
        }
        Call<InitResponse> initCall = getApiClient().sendInitRequestBundle(initRequestBundle);
        ResponseCallbackAdapter.ResponseListener<InitResponse> responseListener = new ResponseCallbackAdapter.ResponseListener<InitResponse>() {
            @Override
            public final void onFailure() {
                SessionRestManager.this.fallbackOnInitFailure(forRecorder, recordOrder);
            }

            @Override
            public final void onSuccess(@NotNull InitResponse initResponse) {
                Intrinsics.checkParameterIsNotNull(initResponse, "responseBody");
                if (initResponse.getRid() == null || initResponse.getSid() == null) {
                    SessionRestManager.this.fallbackOnInitFailure(forRecorder, recordOrder);
                } else {
                    SessionRestManager.this.handleInitResponse(forRecorder, recordOrder, initResponse, initRequestBundle.getSidCopy());
                }
            }
        };
        initCall.enqueue((Callback) new ResponseCallbackAdapter(responseListener));
    }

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
        getApiClient().sendUpdateRequest(updateRequest).enqueue((Callback) new ResponseCallbackAdapter(new UpdateCallback()));
    }
}
