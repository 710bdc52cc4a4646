package com.cyvazo.sdk.smartlook.sync.rest;

import a.d.b.h;

import com.cyvazo.sdk.smartlook.analytics.SessionTracker;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;

final class SessionHandlerSupplier extends h implements a.d.a.a_2 {
    public static final SessionHandlerSupplier INSTANCE = new SessionHandlerSupplier();

    SessionHandlerSupplier() {
        super(0);
    }

    @Override
    public final Object a() {
        return invoke();
    }

    @NotNull
    public final SessionTracker invoke() {
        return DisplayInfoHolder.Companion.provideSessionHandler();
    }
}
