/*
 * Checks two helpers of SensitiveViewMasker on plain bitmaps. One fits a maximum video size to a
 * frame's aspect ratio with 16-pixel alignment; the other rotates a frame by a quarter turn. No
 * view tree or SDK setup is involved, only native bitmap graphics.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensitiveViewMaskerTest {
    private final SensitiveViewMasker masker = SensitiveViewMasker.INSTANCE;

    @Test
    public void videoSizeKeepsTheFrameRatioWithinTheMaxAndAlignsTo16() {
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // max wider than the frame: its height limits, width 94 / 2 = 47 is made even (48), height 94 aligned down (80)
        assertSize(48, 80, masker.fitVideoSize(new VideoSize(200, 94), tall));
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // max narrower than the frame: its width limits, height 300 / 2 = 150 -> 144, width 300 -> 288
        assertSize(288, 144, masker.fitVideoSize(new VideoSize(300, 600), wide));
    }

    @Test
    public void onlyQuarterTurnsRotateTheFrameClockwise() {
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.setPixel(0, 0, Color.RED);
        // A half turn returns the very same bitmap instance, unchanged.
        assertSame(frame, masker.rotateFrame(frame, 180));

        Bitmap rotated = masker.rotateFrame(frame, 90);
        // A 4 x 2 frame turned 90 degrees becomes 2 x 4.
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(1, 0)); // top left went to top right
    }

    private static void assertSize(int width, int height, VideoSize size) {
        // Compared as one "WxH" string, so a failure shows both dimensions at once.
        assertEquals(width + "x" + height, size.getX() + "x" + size.getY());
    }
}
