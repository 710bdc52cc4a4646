package com.cyvazo.sdk.smartlook.util;

import android.content.SharedPreferences;

import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.VideoSize;
import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitResponseStore {
    public static final InitResponseStore INSTANCE = new InitResponseStore();

    private InitResponseStore() {
    }

    public static final void setSettingKey(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        INSTANCE.putString2(key, "SDK_SETTING_KEY");
    }

    @NotNull
    public static final String getSettingKey() {
        return INSTANCE.getString2("SDK_SETTING_KEY");
    }

    public static final boolean isSdkEnabled() {
        return INSTANCE.getBoolean2("SDK_SETTING_ENABLED");
    }

    @Nullable
    public static final String getSettingVid() {
        return INSTANCE.getNullableString("SDK_SETTING_VID");
    }

    public static final void setConsent(@NotNull CheckResponse.Consent consent) {
        Intrinsics.checkParameterIsNotNull(consent, "consent");
        INSTANCE.putObject(consent, "SDK_CONSENT");
    }

    @Nullable
    public static final CheckResponse.Consent getConsent() {
        return INSTANCE.getObject("SDK_CONSENT", CheckResponse.Consent.class);
    }

    public static final void setInitResponse(@NotNull InitResponse recordingSettings) {
        Intrinsics.checkParameterIsNotNull(recordingSettings, "recordingSettings");
        INSTANCE.putObject(recordingSettings, "SDK_INIT_RESPONSE");
    }

    @Nullable
    public static final InitResponse getInitResponse() {
        return INSTANCE.getObject("SDK_INIT_RESPONSE", InitResponse.class);
    }

    public static final void setVideoSize(@NotNull VideoSize videoSize) {
        Intrinsics.checkParameterIsNotNull(videoSize, "videoSize");
        INSTANCE.putObject(videoSize, "SDK_VIDEO_SIZE");
    }

    @NotNull
    public static final VideoSize getVideoSize() {
        return INSTANCE.getObject("SDK_VIDEO_SIZE", VideoSize.class);
    }

    public static final void setFolderSize(@NotNull FileCache.FolderSize folderSize) {
        Intrinsics.checkParameterIsNotNull(folderSize, "folderSize");
        INSTANCE.putObject(folderSize, "FOLDER_SIZE");
    }

    @Nullable
    public static final FileCache.FolderSize getFolderSize() {
        return INSTANCE.getObject("FOLDER_SIZE", FileCache.FolderSize.class);
    }

    public static final void saveReferrer(@NotNull String referrer, @NotNull String source) {
        Intrinsics.checkParameterIsNotNull(referrer, "referrer");
        Intrinsics.checkParameterIsNotNull(source, "source");
        setReferrerUpdateForce(true);
        setReferrerValue(referrer);
        setReferrerSource(source);
    }

    public static final void setReferrerUpdateForce(boolean z) {
        INSTANCE.putBoolean2(z, "REFERRER_UPDATE_FORCE");
    }

    public static final boolean isReferrerUpdateForce() {
        return INSTANCE.getBoolean2("REFERRER_UPDATE_FORCE");
    }

    public static final void setReferrerValue(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        INSTANCE.putString2(key, "REFERRER_VALUE");
    }

    @Nullable
    public static final String getReferrerValue() {
        return INSTANCE.getNullableString("REFERRER_VALUE");
    }

    public static final void setReferrerSource(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        INSTANCE.putString2(key, "REFERRER_SOURCE");
    }

    @Nullable
    public static final String getReferrerSource() {
        return INSTANCE.getNullableString("REFERRER_SOURCE");
    }

    public static final void setEndpointScreensEnabled(boolean z) {
        INSTANCE.putBoolean2(z, "ENDPOINT_SCREENS_ENABLED");
    }

    public static final boolean isEndpointScreensEnabled() {
        return INSTANCE.getBoolean2("ENDPOINT_SCREENS_ENABLED");
    }

    public static final void setSessionCustomUserId(@NotNull String identifier) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        INSTANCE.putString2(identifier, "SESSION_CUSTOM_USER_ID");
    }

    @Nullable
    public static final String getSessionCustomUserId() {
        return INSTANCE.getNullableString("SESSION_CUSTOM_USER_ID");
    }

    public static final void setSessionCustomUserProps(@NotNull String sessionProps) {
        Intrinsics.checkParameterIsNotNull(sessionProps, "sessionProps");
        INSTANCE.putString2(sessionProps, "SESSION_CUSTOM_USER_PROPS");
    }

    @Nullable
    public static final String getSessionCustomUserProps() {
        return INSTANCE.getNullableString("SESSION_CUSTOM_USER_PROPS");
    }

    public static final void setIdentifyAlreadyDone(boolean z) {
        INSTANCE.putBoolean2(z, "IDENTIFY_ALREADY_DONE");
    }

    public static final boolean isIdentifyAlreadyDone() {
        return INSTANCE.getBoolean2("IDENTIFY_ALREADY_DONE");
    }

    public static final void setIdentifySent(boolean z) {
        INSTANCE.putBoolean2(z, "IDENTIFY_SENT");
    }

    public static final boolean isIdentifySent() {
        return INSTANCE.getBoolean2("IDENTIFY_SENT");
    }

    @Nullable
    public static final String getAnalyticsGlobalProps() {
        return INSTANCE.getNullableString("ANALYTICS_GLOBAL_PROPS");
    }

    public static final void setAnalyticsGlobalProps(@NotNull String globalProperties) {
        Intrinsics.checkParameterIsNotNull(globalProperties, "globalProperties");
        INSTANCE.putString2(globalProperties, "ANALYTICS_GLOBAL_PROPS");
    }

    @Nullable
    public static final String getAnalyticsGlobalImmutableProps() {
        return INSTANCE.getNullableString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    public static final void setAnalyticsGlobalImmutableProps(@NotNull String globalImmutableProperties) {
        Intrinsics.checkParameterIsNotNull(globalImmutableProperties, "globalImmutableProperties");
        INSTANCE.putString2(globalImmutableProperties, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    public static final void clearAnalyticsGlobalProps() {
        INSTANCE.getPreferences().edit().remove("ANALYTICS_GLOBAL_PROPS").remove("ANALYTICS_GLOBAL_IMMUTABLE_PROPS").apply();
    }

    public static final void setSdkExperimental(boolean z) {
        INSTANCE.putBoolean2(z, "SDK_EXPERIMENTAL");
    }

    public static final boolean isSdkExperimental() {
        return INSTANCE.getBoolean2("SDK_EXPERIMENTAL");
    }

    public static final void setGlSurfaceCapture(boolean z) {
        INSTANCE.putBoolean2(z, "GL_SURFACE_CAPTURE");
    }

    public static final boolean isGlSurfaceCapture() {
        return INSTANCE.getBoolean2("GL_SURFACE_CAPTURE");
    }

    public static final void setAnalyticsSettings(@Nullable CheckResponse.AnalyticsSettings analyticsSettings) {
        if (analyticsSettings != null) {
            INSTANCE.putObject(analyticsSettings, "SDK_ANALYTICS_SETTINGS");
        }
    }

    @Nullable
    public static final CheckResponse.AnalyticsSettings getAnalyticsSettings() {
        return INSTANCE.getObject("SDK_ANALYTICS_SETTINGS", CheckResponse.AnalyticsSettings.class);
    }

    public static final void setOptions(@Nullable CheckResponse.SDKOptions sDKOptions) {
        if (sDKOptions != null) {
            INSTANCE.putObject(sDKOptions, "SDK_OPTIONS");
        }
    }

    @Nullable
    public static final CheckResponse.SDKOptions getOptions() {
        return INSTANCE.getObject("SDK_OPTIONS", CheckResponse.SDKOptions.class);
    }

    private static final void setRecordingSettings(CheckResponse.RecordingSettings recordingSettings) {
        if (recordingSettings != null) {
            INSTANCE.putObject(recordingSettings, "SDK_RECORDING_SETTINGS");
        }
    }

    @Nullable
    public static final CheckResponse.RecordingSettings getRecordingSettings() {
        return INSTANCE.getObject("SDK_RECORDING_SETTINGS", CheckResponse.RecordingSettings.class);
    }

    public static final void applyCheckResponse(@NotNull CheckResponse checkResponse) {
        Intrinsics.checkParameterIsNotNull(checkResponse, "checkResponse");
        INSTANCE.putBoolean2(checkResponse.getOk(), "SDK_SETTING_ENABLED");
        if (checkResponse.getVid() != null) {
            InitResponseStore initResponseStore = INSTANCE;
            String vid = checkResponse.getVid();
            if (vid == null) {
                Intrinsics.throwNpe();
            }
            initResponseStore.putString2(vid, "SDK_SETTING_VID");
        }
        setAnalyticsSettings(checkResponse.getAnalytics());
        setRecordingSettings(checkResponse.getRecording());
        setOptions(checkResponse.getOptions());
        setConsent(checkResponse.getConsent());
    }

    public static final void setCrashlyticsEnabled(boolean z) {
        INSTANCE.putBoolean2(z, "CRASHLYTICS_ENABLED");
    }

    public static final boolean isCrashlyticsEnabled() {
        return INSTANCE.getBoolean2("CRASHLYTICS_ENABLED");
    }

    public static final void setOptionFps(int i) {
        INSTANCE.putInt2(i, "SDK_OPTION_FPS");
    }

    public static final int getOptionFps() {
        return INSTANCE.getInt2("SDK_OPTION_FPS", Integer.valueOf(2));
    }

    // Objects are stored as JSON strings
    public final <T> void putObject(T o, @NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        getPreferences().edit().putString(key, new Gson().toJson(o)).apply();
    }

    public final <T> T getObject(@NotNull String key, @NotNull Class<T> clazz) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        return new Gson().fromJson(getPreferences().getString(key, ""), clazz);
    }

    private final void putString2(String str, String str2) {
        getPreferences().edit().putString(str2, str).apply();
    }

    private final String getString2(String str) {
        String string = getPreferences().getString(str, "NOT_DEFINED");
        if (string == null) {
            Intrinsics.throwNpe();
        }
        return string;
    }

    private final void putInt2(int i, String str) {
        getPreferences().edit().putInt(str, i).apply();
    }

    private final int getInt2(String str, Integer num) {
        return getPreferences().getInt(str, num != null ? num.intValue() : -1);
    }

    private final void putLong2(long j, String str) {
        getPreferences().edit().putLong(str, j).apply();
    }

    private final long getLong2(String str) {
        return getPreferences().getLong(str, -1);
    }

    private final void putFloat2(float f, String str) {
        getPreferences().edit().putFloat(str, f).apply();
    }

    private final float getFloat2(String str) {
        return getPreferences().getFloat(str, 0.0f);
    }

    private final String getNullableString(String str) {
        return getPreferences().getString(str, null);
    }

    private final void putBoolean2(boolean z, String str) {
        getPreferences().edit().putBoolean(str, z).apply();
    }

    private final boolean getBoolean2(String str) {
        return getPreferences().getBoolean(str, false);
    }

    private final SharedPreferences getPreferences() {
        SharedPreferences sharedPreferences = SdkSettings.INSTANCE.getApplication().getSharedPreferences("SMART_LOOK_SDK", 0);
        Intrinsics.checkExpressionValueIsNotNull((Object) sharedPreferences, "ContextExtractor.appCont…ME, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }
}
