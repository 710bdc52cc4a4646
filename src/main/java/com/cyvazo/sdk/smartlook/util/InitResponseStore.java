/*
 * Persists SDK state in one private SharedPreferences file, "SMART_LOOK_SDK", reached through the
 * application held by SdkSettings. Static accessors map each setting to a fixed key and go through
 * typed private helpers, and structured values are stored as JSON text via Gson.
 * applyCheckResponse fans a server check reply out into the enabled flag, vid, analytics,
 * recording, options and consent entries. Writes use apply(), so later reads in the same process
 * see them at once while the disk write finishes in the background.
 */
package com.cyvazo.sdk.smartlook.util;

import android.content.Context;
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
        // The helpers take the value first and the key second, so here the caller's key is the
        // value stored under "SDK_SETTING_KEY".
        INSTANCE.putString(key, "SDK_SETTING_KEY");
    }

    @NotNull
    public static final String getSettingKey() {
        // When nothing was stored this returns the text "NOT_DEFINED" rather than null.
        return INSTANCE.getString("SDK_SETTING_KEY");
    }

    public static final boolean isSdkEnabled() {
        // Reads false until applyCheckResponse has stored the server's ok flag.
        return INSTANCE.getBoolean("SDK_SETTING_ENABLED");
    }

    @Nullable
    public static final String getSettingVid() {
        // Only applyCheckResponse writes this key, and only when the reply carries a vid, so this
        // stays null until then.
        return INSTANCE.getNullableString("SDK_SETTING_VID");
    }

    public static final void setConsent(@NotNull CheckResponse.Consent consent) {
        Intrinsics.checkParameterIsNotNull(consent, "consent");
        INSTANCE.putObject(consent, "SDK_CONSENT");
    }

    @Nullable
    public static final CheckResponse.Consent getConsent() {
        // With no stored entry, getObject parses an empty string, for which Gson returns null.
        return INSTANCE.getObject("SDK_CONSENT", CheckResponse.Consent.class);
    }

    public static final void setInitResponse(@NotNull InitResponse initResponse) {
        Intrinsics.checkParameterIsNotNull(initResponse, "initResponse");
        INSTANCE.putObject(initResponse, "SDK_INIT_RESPONSE");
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
        // Each of these three writes is a separate edit and apply, so the force flag is set before
        // the value and source land.
        setReferrerUpdateForce(true);
        setReferrerValue(referrer);
        setReferrerSource(source);
    }

    public static final void setReferrerUpdateForce(boolean force) {
        INSTANCE.putBoolean(force, "REFERRER_UPDATE_FORCE");
    }

    public static final boolean isReferrerUpdateForce() {
        return INSTANCE.getBoolean("REFERRER_UPDATE_FORCE");
    }

    public static final void setReferrerValue(@NotNull String referrer) {
        Intrinsics.checkParameterIsNotNull(referrer, "referrer");
        INSTANCE.putString(referrer, "REFERRER_VALUE");
    }

    @Nullable
    public static final String getReferrerValue() {
        return INSTANCE.getNullableString("REFERRER_VALUE");
    }

    public static final void setReferrerSource(@NotNull String source) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        INSTANCE.putString(source, "REFERRER_SOURCE");
    }

    @Nullable
    public static final String getReferrerSource() {
        return INSTANCE.getNullableString("REFERRER_SOURCE");
    }

    public static final void setEndpointScreensEnabled(boolean enabled) {
        INSTANCE.putBoolean(enabled, "ENDPOINT_SCREENS_ENABLED");
    }

    public static final boolean isEndpointScreensEnabled() {
        return INSTANCE.getBoolean("ENDPOINT_SCREENS_ENABLED");
    }

    public static final void setSessionCustomUserId(@NotNull String identifier) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        INSTANCE.putString(identifier, "SESSION_CUSTOM_USER_ID");
    }

    @Nullable
    public static final String getSessionCustomUserId() {
        return INSTANCE.getNullableString("SESSION_CUSTOM_USER_ID");
    }

    public static final void setSessionCustomUserProps(@NotNull String sessionProps) {
        Intrinsics.checkParameterIsNotNull(sessionProps, "sessionProps");
        INSTANCE.putString(sessionProps, "SESSION_CUSTOM_USER_PROPS");
    }

    @Nullable
    public static final String getSessionCustomUserProps() {
        return INSTANCE.getNullableString("SESSION_CUSTOM_USER_PROPS");
    }

    public static final void setIdentifyAlreadyDone(boolean done) {
        INSTANCE.putBoolean(done, "IDENTIFY_ALREADY_DONE");
    }

    public static final boolean isIdentifyAlreadyDone() {
        return INSTANCE.getBoolean("IDENTIFY_ALREADY_DONE");
    }

    public static final void setIdentifySent(boolean sent) {
        INSTANCE.putBoolean(sent, "IDENTIFY_SENT");
    }

    public static final boolean isIdentifySent() {
        return INSTANCE.getBoolean("IDENTIFY_SENT");
    }

    @Nullable
    public static final String getAnalyticsGlobalProps() {
        return INSTANCE.getNullableString("ANALYTICS_GLOBAL_PROPS");
    }

    public static final void setAnalyticsGlobalProps(@NotNull String globalProperties) {
        Intrinsics.checkParameterIsNotNull(globalProperties, "globalProperties");
        INSTANCE.putString(globalProperties, "ANALYTICS_GLOBAL_PROPS");
    }

    @Nullable
    public static final String getAnalyticsGlobalImmutableProps() {
        return INSTANCE.getNullableString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    public static final void setAnalyticsGlobalImmutableProps(@NotNull String globalImmutableProperties) {
        Intrinsics.checkParameterIsNotNull(globalImmutableProperties, "globalImmutableProperties");
        INSTANCE.putString(globalImmutableProperties, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    public static final void clearAnalyticsGlobalProps() {
        // Both global property keys are removed in a single edit, so they are cleared together.
        INSTANCE.getPreferences().edit().remove("ANALYTICS_GLOBAL_PROPS").remove("ANALYTICS_GLOBAL_IMMUTABLE_PROPS").apply();
    }

    public static final void setSdkExperimental(boolean enabled) {
        INSTANCE.putBoolean(enabled, "SDK_EXPERIMENTAL");
    }

    public static final boolean isSdkExperimental() {
        return INSTANCE.getBoolean("SDK_EXPERIMENTAL");
    }

    public static final void setGlSurfaceCapture(boolean enabled) {
        INSTANCE.putBoolean(enabled, "GL_SURFACE_CAPTURE");
    }

    public static final boolean isGlSurfaceCapture() {
        return INSTANCE.getBoolean("GL_SURFACE_CAPTURE");
    }

    public static final void setAnalyticsSettings(@Nullable CheckResponse.AnalyticsSettings analyticsSettings) {
        // A null argument leaves earlier stored settings untouched rather than clearing them; the
        // same holds for setOptions and setRecordingSettings.
        if (analyticsSettings != null) {
            INSTANCE.putObject(analyticsSettings, "SDK_ANALYTICS_SETTINGS");
        }
    }

    @Nullable
    public static final CheckResponse.AnalyticsSettings getAnalyticsSettings() {
        return INSTANCE.getObject("SDK_ANALYTICS_SETTINGS", CheckResponse.AnalyticsSettings.class);
    }

    public static final void setOptions(@Nullable CheckResponse.SDKOptions options) {
        if (options != null) {
            INSTANCE.putObject(options, "SDK_OPTIONS");
        }
    }

    @Nullable
    public static final CheckResponse.SDKOptions getOptions() {
        return INSTANCE.getObject("SDK_OPTIONS", CheckResponse.SDKOptions.class);
    }

    /**
     * Only applyCheckResponse calls this.
     */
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
        // The enabled flag is written on every reply, even when it is false.
        INSTANCE.putBoolean(checkResponse.getOk(), "SDK_SETTING_ENABLED");
        // A reply without a vid keeps the previously stored vid.
        if (checkResponse.getVid() != null) {
            String vid = checkResponse.getVid();
            if (vid == null) {
                Intrinsics.throwNpe();
            }
            INSTANCE.putString(vid, "SDK_SETTING_VID");
        }
        setAnalyticsSettings(checkResponse.getAnalytics());
        setRecordingSettings(checkResponse.getRecording());
        setOptions(checkResponse.getOptions());
        // Consent goes through the non-null check in setConsent, unlike the three nullable setters
        // above.
        setConsent(checkResponse.getConsent());
    }

    public static final void setCrashlyticsEnabled(boolean enabled) {
        INSTANCE.putBoolean(enabled, "CRASHLYTICS_ENABLED");
    }

    public static final boolean isCrashlyticsEnabled() {
        return INSTANCE.getBoolean("CRASHLYTICS_ENABLED");
    }

    public static final void setOptionFps(int fps) {
        INSTANCE.putInt(fps, "SDK_OPTION_FPS");
    }

    public static final int getOptionFps() {
        // An unset value reads as 2 fps.
        return INSTANCE.getInt("SDK_OPTION_FPS", Integer.valueOf(2));
    }

    // Objects are stored as JSON strings
    public final <T> void putObject(T value, @NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // A new Gson is built for each call; a null value serializes to the text "null", which
        // getObject reads back as null.
        getPreferences().edit().putString(key, new Gson().toJson(value)).apply();
    }

    public final <T> T getObject(@NotNull String key, @NotNull Class<T> clazz) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        // A missing key reads as "", which Gson turns into null instead of throwing.
        return new Gson().fromJson(getPreferences().getString(key, ""), clazz);
    }

    private final void putString(String value, String key) {
        getPreferences().edit().putString(key, value).apply();
    }

    private final String getString(String key) {
        // The "NOT_DEFINED" default means a missing key never yields null here.
        String value = getPreferences().getString(key, "NOT_DEFINED");
        if (value == null) {
            Intrinsics.throwNpe();
        }
        return value;
    }

    private final void putInt(int value, String key) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private final int getInt(String key, Integer defaultValue) {
        // A null default falls back to -1.
        return getPreferences().getInt(key, defaultValue != null ? defaultValue.intValue() : -1);
    }

    private final void putLong(long value, String key) {
        getPreferences().edit().putLong(key, value).apply();
    }

    private final long getLong(String key) {
        // An unset long reads as -1.
        return getPreferences().getLong(key, -1);
    }

    private final void putFloat(float value, String key) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    private final float getFloat(String key) {
        // An unset float reads as 0.0.
        return getPreferences().getFloat(key, 0.0f);
    }

    private final String getNullableString(String key) {
        // Unlike getString, a missing key returns null here.
        return getPreferences().getString(key, null);
    }

    private final void putBoolean(boolean value, String key) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private final boolean getBoolean(String key) {
        // Every flag read through here is false until it is first written.
        return getPreferences().getBoolean(key, false);
    }

    private final SharedPreferences getPreferences() {
        // The preferences are looked up anew on every call, so SdkSettings must already hold the
        // application before any accessor runs.
        SharedPreferences sharedPreferences = SdkSettings.INSTANCE.getApplication().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "SdkSettings.INSTANCE.getApplication().getSharedPreferences(\"SMART_LOOK_SDK\", Context.MODE_PRIVATE)");
        return sharedPreferences;
    }
}
