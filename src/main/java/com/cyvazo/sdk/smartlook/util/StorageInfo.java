/*
 * Each getter takes the long StatFs method from API 18 (JELLY_BEAN_MR2) on and the older int
 * method below it, widened to long, so callers get the same type at every API level.
 */
package com.cyvazo.sdk.smartlook.util;

import android.os.Build;
import android.os.StatFs;

import org.jetbrains.annotations.NotNull;

// Block counts of a file system, through the long getters where the platform has them.
public final class StorageInfo {

    private StorageInfo() {
    }

    public static long totalBlocks(@NotNull StatFs stat) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCountLong() : stat.getBlockCount();
    }

    public static long availableBlocks(@NotNull StatFs stat) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
    }

    public static long blockSize(@NotNull StatFs stat) {
        // Multiply by a block count to get bytes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
    }
}
