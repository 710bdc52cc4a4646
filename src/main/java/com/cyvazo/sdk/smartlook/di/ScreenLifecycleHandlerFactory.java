/*
 * Produces the DisplaySize object behind DisplayInfoHolder's screenLifecycleHandler field; the
 * Lazy there invokes this once and returns the same DisplaySize afterwards.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.video.capture.DisplaySize;

import org.jetbrains.annotations.NotNull;

final class ScreenLifecycleHandlerFactory extends Lambda implements Function0 {
    public static final ScreenLifecycleHandlerFactory INSTANCE = new ScreenLifecycleHandlerFactory();

    ScreenLifecycleHandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // Returns Object to fit the erased Function0 signature; the provide method casts it back.
        return create();
    }

    @NotNull
    public final DisplaySize create() {
        return new DisplaySize();
    }
}
