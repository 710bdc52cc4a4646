/*
 * Checks flavor names against the fixed string "unity": runOnFlavor gates a block on a single
 * name, hasFlavor scans a list for it, and hasAnyFlavor wraps its varargs as a list and hands them
 * to hasFlavor.
 */
package com.cyvazo.sdk.smartlook.util;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlavorUtils {
    public static final FlavorUtils INSTANCE = new FlavorUtils();

    private FlavorUtils() {
    }

    // Runs the block only when the given flavor is the Unity one
    @Nullable
    public final <T> T runOnFlavor(@NotNull Function0<? extends T> toRun, @NotNull String onFlavor) {
        Intrinsics.checkParameterIsNotNull(toRun, "toRun");
        Intrinsics.checkParameterIsNotNull(onFlavor, "onFlavor");
        if (Intrinsics.areEqual("unity", onFlavor)) {
            return toRun.invoke();
        }
        // Any other flavor gives null, so a null result can mean either that the block was skipped
        // or that the block itself returned null.
        return null;
    }

    public final boolean hasFlavor(@NotNull List<String> flavors) {
        Intrinsics.checkParameterIsNotNull(flavors, "flavors");
        for (String flavor : flavors) {
            if (Intrinsics.areEqual("unity", flavor)) {
                return true;
            }
        }
        // An empty list reaches here and reports false.
        return false;
    }

    public final boolean hasAnyFlavor(@NotNull String... flavors) {
        Intrinsics.checkParameterIsNotNull(flavors, "flavors");
        return hasFlavor(ArraysKt.asList(flavors));
    }
}
