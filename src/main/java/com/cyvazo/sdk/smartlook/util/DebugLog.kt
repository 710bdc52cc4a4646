/*
 * Each helper builds a string and either returns it or hands it to Logger; exceptions are logged
 * as warnings.
 */
package com.cyvazo.sdk.smartlook.util

import com.cyvazo.sdk.smartlook.analytics.lifecycle.VideoSize
import com.google.gson.Gson
import java.util.Locale

// Turns the SDK's objects, errors and sizes into readable log lines.
object DebugLog {

    @JvmStatic
    fun logException(tag: String, e: Throwable) {
        Logger.warn(tag, "Exception: ${e.javaClass.simpleName}: ${e.message}")
    }

    @JvmStatic
    fun logError(tag: String, throwable: Throwable) {
        // Unlike logException, this logs the full stack trace.
        Logger.warn(tag, "Uncaught error: ${android.util.Log.getStackTraceString(throwable)}")
    }

    @JvmStatic
    fun describe(any: Any?): String = Gson().toJson(any)

    @JvmStatic
    fun logList(tag: String, list: Collection<*>, format: String) {
        // The joined list is the only format argument, so format needs one %s to show it.
        Logger.debug(tag, format, list.joinToString(", "))
    }

    @JvmStatic
    fun describeDiskUsage(used: Long, free: Long, usedPercent: Float, lowDiskSpace: Boolean): String =
        "Disk usage: used=[${formatBytes(used)}] free=[${formatBytes(free)}] used%=[$usedPercent] lowDiskSpace=[$lowDiskSpace]"

    @JvmStatic
    fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        // For 1536 bytes the base-1024 log is about 1.06, so exp is 1 and the result is "1.5 KB";
        // the cap of 4 keeps the index inside "KMGT".
        val exp = (Math.log(bytes.toDouble()) / Math.log(1024.0)).toInt().coerceAtMost(4)
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024.0, exp.toDouble()), "KMGT"[exp - 1])
    }
}

fun VideoSize.describe(): String = "VideoSize(width=$x, height=$y)"
