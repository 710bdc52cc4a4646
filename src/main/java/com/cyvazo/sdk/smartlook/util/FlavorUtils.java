package com.cyvazo.sdk.smartlook.util;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlavorUtils {
    public static final FlavorUtils INSTANCE = new FlavorUtils();

    private FlavorUtils() {
    }

    // Runs the block only when the given flavor is the Unity one
    @Nullable
    public final <T> T runOnFlavor(@NotNull a.d.a.a_2<? extends T> toRun, @NotNull String onFlavor) {
        a.d.b.g.b(toRun, "toRun");
        a.d.b.g.b(onFlavor, "onFlavor");
        if (a.d.b.g.a("unity", (Object) onFlavor)) {
            return toRun.a();
        }
        return null;
    }

    public final boolean hasFlavor(@NotNull List<String> flavors) {
        a.d.b.g.b(flavors, "flavors");
        for (String str : flavors) {
            if (a.d.b.g.a("unity", (Object) str)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasAnyFlavor(@NotNull String... flavors) {
        a.d.b.g.b(flavors, "flavors");
        return hasFlavor(a.a.c_2.a(flavors));
    }
}
