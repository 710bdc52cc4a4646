package com.cyvazo.sdk.smartlook;

import android.app.Application;

import org.jetbrains.annotations.NotNull;

// The SDK as the DI hands it out: creates the real classes and sets them going.
public final class SmartlookApi {

    public final void setup(@NotNull Application application, @NotNull String apiKey) {
        SdkSettings.INSTANCE.setApplication(application);
    }
}
