package com.cyvazo.sdk.smartlook.analytics.video.capture;

import android.graphics.Point;

import com.cyvazo.sdk.smartlook.analytics.lifecycle.ActivityLifecycleAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The screen lifecycle handler: follows the app's activities, keeps the display size
// and whether blank frames are to be recorded.
public final class DisplaySize extends ActivityLifecycleAdapter {
    private final AtomicBoolean blankScreenFlag = new AtomicBoolean(false);
    @Nullable
    private Point point;

    @NotNull
    public final AtomicBoolean getBlankScreenFlag() {
        return this.blankScreenFlag;
    }

    @Nullable
    public final Point getPoint() {
        return this.point;
    }
}
