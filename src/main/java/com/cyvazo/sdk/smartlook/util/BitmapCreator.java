/*
 * Singleton utility that makes a bitmap of a given size filled with one solid color.
 */
package com.cyvazo.sdk.smartlook.util;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;

import org.jetbrains.annotations.NotNull;

public final class BitmapCreator {

    public static final BitmapCreator INSTANCE = new BitmapCreator();

    private BitmapCreator() {
    }

    @NotNull
    public final Bitmap createBitmap(int width, int height, @ColorInt int color) {
        // ARGB_8888 stores 4 bytes per pixel, so 100 by 50 takes 20,000 bytes; Android rejects a
        // width or height of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(width,
                                            height,
                                            Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

}
