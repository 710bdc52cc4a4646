/*
 * Supplies the value for DeviceInfo's lazy package-info holder: as a zero-argument Kotlin
 * function, invoke asks the host application's PackageManager about the application's own package.
 */
package com.cyvazo.sdk.smartlook.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvazo.sdk.smartlook.SdkSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.Nullable;

final class PackageInfoLoader extends Lambda implements Function0 {
    public static final PackageInfoLoader INSTANCE = new PackageInfoLoader();

    PackageInfoLoader() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return loadPackageInfo();
    }

    @Nullable
    public final PackageInfo loadPackageInfo() {
        try {
            // 128 requests the package meta-data as well
            return SdkSettings.INSTANCE.getApplication().getPackageManager().getPackageInfo(DeviceInfo.INSTANCE.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // DeviceInfo turns this null into an empty version code and version name.
            return null;
        }
    }
}
