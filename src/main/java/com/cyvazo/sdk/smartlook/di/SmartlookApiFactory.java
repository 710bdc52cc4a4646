/*
 * Lazy initializer for the SmartlookApi that DisplayInfoHolder exposes through getSmartlookApi;
 * invoke defers to create, which constructs a new SmartlookApi.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.SmartlookApi;

import org.jetbrains.annotations.NotNull;

final class SmartlookApiFactory extends Lambda implements Function0 {
    public static final SmartlookApiFactory INSTANCE = new SmartlookApiFactory();

    SmartlookApiFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final SmartlookApi create() {
        return new SmartlookApi();
    }
}
