/*
 * Builds an error event from a crash stack trace: the base Event sets up timestamps and
 * properties, then the type becomes "error" and the trace becomes the value.
 */
package com.cyvazo.sdk.smartlook.analytics.event;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ErrorEvent extends Event {

    public ErrorEvent(@NotNull String crashStackTrace, @Nullable JSONObject properties) {
        super("", properties);

        Intrinsics.checkParameterIsNotNull(crashStackTrace, "crashStackTrace");

        setType("error");
        setValue(crashStackTrace);
    }
}
