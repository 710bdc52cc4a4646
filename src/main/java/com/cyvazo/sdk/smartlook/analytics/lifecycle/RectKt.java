package com.cyvazo.sdk.smartlook.analytics.lifecycle;

import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RectKt {
  public static final void scale(@NotNull Rect $receiver, float factor) {
    Intrinsics.checkParameterIsNotNull($receiver, "receiver$0");
    $receiver.left = (int)((float)$receiver.left * factor);
    $receiver.top = (int)((float)$receiver.top * factor);
    $receiver.right = (int)((float)$receiver.right * factor);
    $receiver.bottom = (int)((float)$receiver.bottom * factor);
  }
}
