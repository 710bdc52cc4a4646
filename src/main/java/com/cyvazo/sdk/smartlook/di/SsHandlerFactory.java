/*
 * Supplies a new SsHandler each time it is invoked; DisplayInfoHolder's Lazy runs it once and
 * hands that instance to every provideSsHandler caller.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.lifecycle.SsHandler;

import org.jetbrains.annotations.NotNull;

final class SsHandlerFactory extends Lambda implements Function0 {
    public static final SsHandlerFactory INSTANCE = new SsHandlerFactory();

    SsHandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final SsHandler create() {
        return new SsHandler();
    }
}
