/*
 * Supplies the display density to a Kotlin lazy holder: invoke, the Function0 entry point, boxes
 * the float read from DeviceMetrics.getDensity.
 */
package com.cyvazo.sdk.smartlook.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DensityProvider extends Lambda implements Function0 {
    public static final DensityProvider INSTANCE = new DensityProvider();

    DensityProvider() {
        super(0);
    }

    public final float getDensity() {
        return DeviceMetrics.getDensity();
    }

    @Override
    public final Object invoke() {
        return getDensity();
    }
}
