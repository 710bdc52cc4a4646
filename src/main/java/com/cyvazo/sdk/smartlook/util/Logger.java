/*
 * Each method writes straight to android.util.Log at its own level under "Smartlook_" plus the
 * tag, or under the bare prefix for verboseUntagged and error. The info and log methods both write
 * at info level.
 */
package com.cyvazo.sdk.smartlook.util;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

// The SDK's log: every line goes to logcat under the "Smartlook" prefix.
public final class Logger {
    private static final String PREFIX = "Smartlook";

    private Logger() {
    }

    public static void debug(@NotNull String tag, @NotNull String message, Object... args) {
        // Formats only when args are given: debug("Net", "sent %d", 3) logs "sent 3" as
        // Smartlook_Net, while a message containing % with no args is logged unchanged.
        Log.d(PREFIX + "_" + tag, args.length == 0 ? message : String.format(message, args));
    }

    public static void verbose(@NotNull String tag, @NotNull String message) {
        Log.v(PREFIX + "_" + tag, message);
    }

    public static void verboseUntagged(@NotNull String message) {
        Log.v(PREFIX, message);
    }

    public static void info(@NotNull String tag, @NotNull String message) {
        Log.i(PREFIX + "_" + tag, message);
    }

    public static void log(@NotNull String tag, @NotNull String message) {
        Log.i(PREFIX + "_" + tag, message);
    }

    public static void warn(@NotNull String tag, @NotNull String message) {
        Log.w(PREFIX + "_" + tag, message);
    }

    public static void error(@NotNull String message) {
        Log.e(PREFIX, message);
    }
}
