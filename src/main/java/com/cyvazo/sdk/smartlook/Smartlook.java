/*
 * Static entry point. setup hands the application and API key to the SmartlookApi that
 * DisplayInfoHolder provides, and getSettings returns the one shared SdkSettings.
 */
package com.cyvazo.sdk.smartlook;

import android.app.Application;

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

// The SDK's entry point: an app calls Smartlook.setup(application, apiKey) once.
public final class Smartlook {
    public static final Smartlook INSTANCE = new Smartlook();

    private Smartlook() {
    }

    public static void setup(@NotNull Application application, @NotNull String apiKey) {
        DisplayInfoHolder.getSmartlookApi().setup(application, apiKey);
    }

    @NotNull
    public final SdkSettings getSettings() {
        return SdkSettings.INSTANCE;
    }
}
