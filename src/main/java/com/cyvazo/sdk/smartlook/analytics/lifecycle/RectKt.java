/*
 * Scales every edge of a Rect in place by a factor, truncating each product toward zero.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle;

import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RectKt {
  public static final void scale(@NotNull Rect rect, float factor) {
    Intrinsics.checkParameterIsNotNull(rect, "rect");
    // For example, left 15 with factor 0.5 gives 7.5, which is stored as 7.
    rect.left = (int)((float)rect.left * factor);
    rect.top = (int)((float)rect.top * factor);
    rect.right = (int)((float)rect.right * factor);
    rect.bottom = (int)((float)rect.bottom * factor);
  }
}
