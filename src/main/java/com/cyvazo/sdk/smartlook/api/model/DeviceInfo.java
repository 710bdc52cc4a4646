package com.cyvazo.sdk.smartlook.api.model;

import com.google.gson.annotations.SerializedName;
import com.cyvazo.sdk.smartlook.util.device.DeviceInfoProvider;

public final class DeviceInfo {

    // General info
    private final String platform;
    @SerializedName(value = "device") private String deviceName;

    // Android
    @SerializedName(value = "os") private String osVersionName;
    @SerializedName(value = "os_version") private String osVersionCode;

    // App
    @SerializedName(value = "bundle_id") private String packageName;
    @SerializedName(value = "app_version_code") private Object appVersionCode;
    @SerializedName(value = "app_version_name") private String appVersionName;
    @SerializedName(value = "userid") private String userId;
    private String userAgent;
    private String timezone;
    private String fingerprint;

    // SDK
    @SerializedName(value = "sdk_version") private String sdkVersion;
    @SerializedName(value = "sdk_build_type") private String sdkBuildType;
    @SerializedName(value = "sdk_build_flavor") private String sdkBuildFlavor;

    public DeviceInfo() {
        platform = "Android";
        sdkVersion = DeviceInfoProvider.getSdkVersion();
        sdkBuildType = DeviceInfoProvider.getSdkBuildType();
        sdkBuildFlavor = DeviceInfoProvider.getSdkBuildFlavor();
        deviceName = DeviceInfoProvider.getDeviceName();
        osVersionCode = DeviceInfoProvider.getOsVersionCode();
        osVersionName = DeviceInfoProvider.getOsVersionName();
        userAgent = DeviceInfoProvider.getUserAgent();
        fingerprint = DeviceInfoProvider.getFingerprint();
        userId = DeviceInfoProvider.getUserId();
        timezone = DeviceInfoProvider.getTimezone();
        packageName = DeviceInfoProvider.getPackageName();
        appVersionCode = DeviceInfoProvider.getAppVersionCode();
        appVersionName = DeviceInfoProvider.getAppVersionName();
    }
}
