/*
 * Gathers device, OS, app and session descriptors behind the single INSTANCE. Most getters read
 * Build constants, system properties or the application context on each call. The app's package
 * info is fetched once through a lazy holder filled by PackageInfoLoader, the first time the
 * version code or name is asked for.
 */
package com.cyvazo.sdk.smartlook.util;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.cyvazo.sdk.smartlook.SdkSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TimeZone;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceInfo {
    public static final DeviceInfo INSTANCE = new DeviceInfo();
    /**
     * Filled only on the first getValue call; Kotlin's default lazy is synchronized and also
     * caches a null result, so a failed lookup is not retried.
     */
    private static final Lazy packageInfo = LazyKt.lazy(PackageInfoLoader.INSTANCE);

    private DeviceInfo() {}

    private final PackageInfo getPackageInfo() {
        return (PackageInfo) packageInfo.getValue();
    }

    public final String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    @NotNull
    public final String getBuildType() {
        return "release";
    }

    @NotNull
    public final String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Nullable
    public final String getCustomUserId() {
        return InitResponseStore.getSessionCustomUserId();
    }

    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public final String getPackageName() {
        return SdkSettings.INSTANCE.getApplication().getPackageName();
    }

    @NotNull
    public final String getPlatformName() {
        return "unity";
    }

    // Name of the VERSION_CODES constant matching the running API level, followed by that level.
    @NotNull
    public final String getSdkName() {
        String name = "UNKNOWN";
        for (Field field : Build.VERSION_CODES.class.getFields()) { // not by index: L and LOLLIPOP share 21
            try {
                // A later match overwrites an earlier one, so the name from the last matching
                // field that getFields returns wins; with no match name stays UNKNOWN, giving e.g.
                // "UNKNOWN 34".
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) name = field.getName();
            } catch (IllegalAccessException ignored) {
            }
        }
        return name + " " + String.valueOf(Build.VERSION.SDK_INT);
    }

    @NotNull
    public final String getSdkVersion() {
        return "1.1.0-unity";
    }

    public final String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public final String getUserAgent() {
        // Falls back to an empty string when http.agent is unset.
        return System.getProperty("http.agent", "");
    }

    @NotNull
    public final Object getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Boxed int when package info loaded, otherwise an empty string, hence the Object return
        // type.
        return info != null ? Integer.valueOf(info.versionCode) : "";
    }

    @NotNull
    public final String getVersionName() {
        PackageInfo info = getPackageInfo();
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }
}
