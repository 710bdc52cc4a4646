package com.cyvazo.sdk.smartlook.util;

final class DensityProvider extends a.d.b.h implements a.d.a.a_2 {
    public static final DensityProvider INSTANCE = new DensityProvider();

    DensityProvider() {
        super(0);
    }

    public final float getDensity() {
        return DeviceMetrics.getDensity();
    }

    @Override
    public final Object a() {
        return getDensity();
    }
}
