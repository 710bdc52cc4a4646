package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.g;
import a.d.b.h;
import a.d.b.k;
import a.d.b.m;
import a.e_2;
import a.f.e;
import a.f_2;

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

public final class SessionRestManager extends BaseUploader {
    private static final long fallbackDelayMillis;
    private final e_2 restHandler$delegate;
    private static final String tag = SessionRestManager.class.getSimpleName();
    static final e[] propertyReferences = {(e) m.a(new k(m.a(SessionRestManager.class), "restHandler", "getRestHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RestHandler;"))};
    public static final Companion Companion = new Companion();

    public static final class InitRequestBundle {

        @NotNull
        private final InitRequest initRequest;

        @NotNull
        private final String lookup;

        @Nullable
        private final String sid;

        public InitRequestBundle(@NotNull InitRequest initRequest, @NotNull String lookup, @Nullable String sid) {
            g.b(initRequest, "initRequest");
            g.b(lookup, "lookup");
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
            g.b(initRequest, "initRequest");
            g.b(lookup, "lookup");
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
                    if (!g.a(getInitRequestCopy(), initRequestBundle.getInitRequestCopy()) || !g.a((Object) getLookupCopy(), (Object) initRequestBundle.getLookupCopy()) || !g.a((Object) getSidCopy(), (Object) initRequestBundle.getSidCopy())) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    static final class ApiClientSupplier extends h implements a.d.a.a_2 {
        public static final ApiClientSupplier INSTANCE = new ApiClientSupplier();

        ApiClientSupplier() {
            super(0);
        }

        @NotNull
        public final ApiClient createApiClient() {
            return ApiHolder.Companion.getApiClient();
        }

        @Override
        public final Object a() {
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
            g.b(responseBody, "responseBody");
            InitResponseStore.setIdentified(true);
            InitResponseStore.setUpdatePending(true);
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
            g.b(responseBody, "responseBody");
            InitResponseStore.setUpdateRequired(false);
        }
    }

    static {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        fallbackDelayMillis = timeUnit.toMillis(4L);
    }

    public SessionRestManager() {
        e_2 lazyClient;
        lazyClient = f_2.a((a.d.a.a_2) ApiClientSupplier.INSTANCE);
        this.restHandler$delegate = lazyClient;
    }

    private final InitRequestBundle createInitRequestBundle(boolean forRecorder) {
        CheckResponse checkResponse = getCheckResponse(forRecorder);
        if (checkResponse == null) {
            return null;
        }
        String sid = forRecorder ? getRecorder().getSid() : getSession().requestMissingResponse();
        if (!forRecorder && sid == null) {
            // Fall back to the SID of the last stored init response
            InitResponse lastInitResponse = InitResponseStore.getInitResponse();
            sid = lastInitResponse != null ? lastInitResponse.getSid() : null;
        }
        String apiKey = InitResponseStore.getApiKey();
        String group = InitResponseStore.getGroup();
        if (group == null) {
            return null;
        }
        CheckResponse.RecordingSettings recording = checkResponse.getRecording();
        return new InitRequestBundle(new InitRequest(apiKey, group, recording != null ? recording.getWriterHost() : null), "find", sid);
    }

    private final UpdateRequest createUpdateRequest(SessionInstance sessionInstance) {
        String sessionId = sessionInstance.getSessionId();
        String vid = sessionInstance.getSettings().getVid();
        g.a(sessionId, "sid");
        boolean missing = true;
        if (sessionId.length() != 0) {
            if (!(vid == null || vid.length() == 0)) {
                missing = false;
            }
            if (!missing) {
                return new UpdateRequest(vid, sessionId, InitResponseStore.getAppKey(), InitResponseStore.getAppGroup());
            }
        }
        return null;
    }

    private final Runnable createFallbackSendRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                if (SessionRestManager.this.getSession().getCurrentSession() != null && !SessionRestManager.this.getSession().isBusy()) {
                    SessionRestManager.this.getSession().requestInit("0");
                }
            }
        };
    }

    private final Runnable createSendRunnable(final String recordOrder) {
        return new Runnable() {
            @Override
            public final void run() {
                if (SessionRestManager.this.getSession().getCurrentSession() != null && !SessionRestManager.this.getSession().isBusy()) {
                    SessionRestManager.this.getSession().requestInit(recordOrder);
                }
            }
        };
    }

    private final void fallbackOnCheckFailure(boolean forRecorder) {
        String logTag = tag;
        g.a(logTag, "TAG");
        Logger.d(logTag, "Check rest call failed and trying to fallback!", new Object[0]);
        if (forRecorder) {
            getRecorder().fallback();
        } else if (getSession().getCurrentSession() != null && !getSession().isBusy()) {
            scheduleRunnable(createFallbackSendRunnable());
        }
    }

    private final void fallbackOnInitFailure(boolean forRecorder, String recordOrder) {
        String logTag = tag;
        g.a(logTag, "TAG");
        Logger.d(logTag, "Init rest call failed and trying to fallback!", new Object[0]);
        if (forRecorder) {
            getRecorder().fallback();
        } else if (getSession().getCurrentSession() != null && !getSession().isBusy()) {
            scheduleRunnable(createSendRunnable(recordOrder));
        }
    }

    private final ApiClient getApiClient() {
        e_2 delegate = this.restHandler$delegate;
        return (ApiClient) delegate.a();
    }

    private final void handleInitResponse(boolean forRecorder, String recordOrder, InitResponse initResponse, String lastSid) {
        if (!g.a((Object) lastSid, (Object) initResponse.getSid())) {
            String logTag = tag;
            g.a(logTag, "TAG");
            if (lastSid == null) {
                lastSid = "null";
            }
            Logger.d(logTag, "Server returned different SID: lastSid=[" + lastSid + "] newSid=[" + initResponse.getSid() + ']', new Object[0]);
        }
        if (!forRecorder) {
            InitResponseStore.saveInitResponse(initResponse);
            getSession().handleInitResponse(initResponse, recordOrder);
            return;
        }
        getRecorder().handleInitResponse(initResponse, recordOrder);
    }

    private final void saveAndSendRecording(boolean forRecorder, CheckResponse checkResponse) {
        InitResponseStore.saveCheckResponse(checkResponse);
        sendIdentifyRequest();
        if (!forRecorder) {
            getSession().handleCheckResponse(checkResponse);
        } else {
            getRecorder().handleCheckResponse(checkResponse);
        }
        sendInitRequest(forRecorder);
    }

    private final void saveAndSendSession(CheckResponse checkResponse, boolean forRecorder) {
        InitResponseStore.saveCheckResponse(checkResponse);
        if (!forRecorder) {
            getSession().handleCheckResponse(checkResponse);
        } else {
            getRecorder().handleCheckResponse(checkResponse);
        }
    }

    private final void scheduleRunnable(Runnable runnable) {
        new Handler().postDelayed(runnable, fallbackDelayMillis);
    }

    private final boolean isInvalidSession(SessionInstance sessionInstance) {
        return !InitResponseStore.isSessionValid() || sessionInstance == null || sessionInstance.getSettings() == null;
    }

    // Returns true when the identify request must not be sent.
    private final boolean canUseRest() {
        String group = InitResponseStore.getGroup();
        if (!(group == null || group.length() == 0)) {
            String sessionToken = InitResponseStore.getSessionToken();
            if (!(sessionToken == null || sessionToken.length() == 0) && !InitResponseStore.isRecordingDisabled()) {
                CheckResponse.Consent consent = InitResponseStore.getConsent();
                if (consent != null ? consent.getApi() : false) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void sendCheckRequest(final boolean forRecorder) {
        CheckRequest checkRequest = new CheckRequest(InitResponseStore.getApiKey(), InitResponseStore.getGroup(), InitResponseStore.getSessionToken(), InitResponseStore.getSdkVersion());
        c.b_2<CheckResponse> checkCall = getApiClient().sendCheckRequest(checkRequest);
        ResponseCallbackAdapter.ResponseListener<CheckResponse> responseListener = new ResponseCallbackAdapter.ResponseListener<CheckResponse>() {
            @Override
            public final void onFailure() {
                SessionRestManager.this.fallbackOnCheckFailure(forRecorder);
            }

            @Override
            public final void onSuccess(@NotNull CheckResponse checkResponse) {
                g.b(checkResponse, "responseBody");
                if (checkResponse.getVid() == null && !checkResponse.isRecordingAllowed()) {
                    SessionRestManager.this.saveAndSendSession(checkResponse, forRecorder);
                } else if (checkResponse.getVid() == null) {
                    SessionRestManager.this.fallbackOnCheckFailure(forRecorder);
                } else {
                    SessionRestManager.this.saveAndSendRecording(forRecorder, checkResponse);
                }
            }
        };
        checkCall.a((c.d) new ResponseCallbackAdapter(responseListener));
    }

    public final void sendIdentifyRequest() {
        if (canUseRest()) {
            return;
        }
        String group = InitResponseStore.getGroup();
        if (group == null) {
            g.a();
        }
        c.b_2<GeneralResponse> identifyCall = getApiClient().sendIdentifyRequest(new SessionData(group, InitResponseStore.getSessionToken(), InitResponseStore.getSdkVersion()));
        ResponseCallbackAdapter.ResponseListener identifyCallback = new IdentifyCallback();
        identifyCall.a((c.d) new ResponseCallbackAdapter(identifyCallback));
    }

    public final void sendInitRequest(boolean forRecorder) {
        sendInitRequestWithOrder(forRecorder, "0");
    }

    public final void sendInitRequestWithOrder(final boolean forRecorder, @NotNull final String recordOrder) {
        g.b(recordOrder, "recordOrder");
        final InitRequestBundle initRequestBundle = createInitRequestBundle(forRecorder);
        if (initRequestBundle == null) {
            return;
        }
        c.b_2<InitResponse> initCall = getApiClient().sendInitRequestBundle(initRequestBundle);
        ResponseCallbackAdapter.ResponseListener<InitResponse> responseListener = new ResponseCallbackAdapter.ResponseListener<InitResponse>() {
            @Override
            public final void onFailure() {
                SessionRestManager.this.fallbackOnInitFailure(forRecorder, recordOrder);
            }

            @Override
            public final void onSuccess(@NotNull InitResponse initResponse) {
                g.b(initResponse, "responseBody");
                if (initResponse.getRid() == null || initResponse.getSid() == null) {
                    SessionRestManager.this.fallbackOnInitFailure(forRecorder, recordOrder);
                } else {
                    SessionRestManager.this.handleInitResponse(forRecorder, recordOrder, initResponse, initRequestBundle.getSidCopy());
                }
            }
        };
        initCall.a((c.d) new ResponseCallbackAdapter(responseListener));
    }

    public final void sendUpdateRequest() {
        SessionInstance currentSession = getSession().getCurrentSession();
        if (isInvalidSession(currentSession)) {
            return;
        }
        g.a(currentSession, "session");
        UpdateRequest updateRequest = createUpdateRequest(currentSession);
        if (updateRequest == null) {
            return;
        }
        getApiClient().sendUpdateRequest(updateRequest).a((c.d) new ResponseCallbackAdapter(new UpdateCallback()));
    }
}
