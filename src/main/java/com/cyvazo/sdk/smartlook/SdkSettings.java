/*
 * A single shared holder of the Application passed to setup, plus fixed limits in milliseconds: 5
 * s minimum batch, 10 s minimum, 10 min maximum and 2 min default record length.
 */
package com.cyvazo.sdk.smartlook;

import android.app.Application;

import org.jetbrains.annotations.Nullable;

// What the SDK was set up with, and its fixed recording limits (milliseconds).
public final class SdkSettings {
    public static final SdkSettings INSTANCE = new SdkSettings();

    private static final long MIN_BATCH_DURATION = 5000L;
    private static final long MIN_RECORD_DURATION = 10000L;
    private static final long MAX_RECORD_DURATION = 600000L;
    private static final long DEFAULT_RECORD_DURATION = 120000L;

    /**
     * Null until SmartlookApi.setup stores the app; callers before then get null.
     */
    @Nullable
    private Application application;

    private SdkSettings() {
    }

    @Nullable
    public final Application getApplication() {
        return this.application;
    }

    public final void setApplication(@Nullable Application application) {
        this.application = application;
    }

    public final long getMinBatchDuration() {
        return MIN_BATCH_DURATION;
    }

    public final long getMinRecordDuration() {
        return MIN_RECORD_DURATION;
    }

    public final long getMaxRecordDuration() {
        return MAX_RECORD_DURATION;
    }

    public final long getDefaultRecordDuration() {
        return DEFAULT_RECORD_DURATION;
    }
}
