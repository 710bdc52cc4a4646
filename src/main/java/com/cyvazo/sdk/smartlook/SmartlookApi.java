package com.cyvazo.sdk.smartlook;

import android.app.Application;

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.InitResponseStore;

import org.jetbrains.annotations.NotNull;

// The SDK as the DI hands it out: creates the real classes and sets them going.
public final class SmartlookApi {

    public final void setup(@NotNull Application application, @NotNull String apiKey) {
        // The application and key are stored before any handler is registered or installed, so
        // those handlers can read them.
        SdkSettings.INSTANCE.setApplication(application);
        InitResponseStore.setSettingKey(apiKey);
        application.registerActivityLifecycleCallbacks(DisplayInfoHolder.getScreenLifecycleHandler());
        DisplayInfoHolder.getCrashTrackingHandler().install();
        // Cached sessions are checked last, once everything else is in place.
        DisplayInfoHolder.getCacheHandler().checkCachedSessions();
    }
}
