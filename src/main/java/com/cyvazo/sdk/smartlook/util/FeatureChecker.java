/*
 * Both conditions must hold: before setup supplies an application, or below API 24, isEnabled
 * returns false, and both are checked again on every call.
 */
package com.cyvazo.sdk.smartlook.util;

import android.os.Build;

import com.cyvazo.sdk.smartlook.SdkSettings;

import org.jetbrains.annotations.NotNull;

// Frame timing (Window.OnFrameMetricsAvailableListener) needs API 24 and a set-up SDK.
public final class FeatureChecker {
    public static final FeatureChecker INSTANCE = new FeatureChecker();

    private FeatureChecker() {
    }

    public final boolean isEnabled(@NotNull SdkSettings settings) {
        return settings.getApplication() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
