/*
 * Request model describing the device, OS, app, user and SDK, with every value copied from the
 * util DeviceInfo singleton when the object is built. Gson writes the annotated fields under their
 * @SerializedName names and the others under their own field names.
 */
package com.cyvazo.sdk.smartlook.api.model;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfo {

    /**
     * Fully qualified because this class shares the simple name DeviceInfo.
     */
    private static final com.cyvazo.sdk.smartlook.util.DeviceInfo DeviceInfoProvider = com.cyvazo.sdk.smartlook.util.DeviceInfo.INSTANCE;

    // General info
    private final String platform;
    @SerializedName(value = "device") private String deviceName;

    // Android
    @SerializedName(value = "os") private String osVersionName;
    @SerializedName(value = "os_version") private String osVersionCode;

    // App
    @SerializedName(value = "bundle_id") private String packageName;
    /**
     * Declared as Object, so the value from getVersionCode is serialized with whatever type it
     * has.
     */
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

    /**
     * Values are captured once; a later change, such as a new custom user id, needs a new
     * instance.
     */
    public DeviceInfo() {
        platform = "Android";
        sdkVersion = DeviceInfoProvider.getSdkVersion();
        sdkBuildType = DeviceInfoProvider.getBuildType();
        sdkBuildFlavor = DeviceInfoProvider.getPlatformName();
        deviceName = DeviceInfoProvider.getDeviceName();
        osVersionCode = DeviceInfoProvider.getSdkName();
        osVersionName = DeviceInfoProvider.getOsVersion();
        userAgent = DeviceInfoProvider.getUserAgent();
        fingerprint = DeviceInfoProvider.getBuildFingerprint();
        userId = DeviceInfoProvider.getCustomUserId();
        timezone = DeviceInfoProvider.getTimeZone();
        packageName = DeviceInfoProvider.getPackageName();
        appVersionCode = DeviceInfoProvider.getVersionCode();
        appVersionName = DeviceInfoProvider.getVersionName();
    }
}
