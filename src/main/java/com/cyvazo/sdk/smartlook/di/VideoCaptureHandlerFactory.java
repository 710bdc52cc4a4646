/*
 * Zero-argument factory for VideoRecorder; DisplayInfoHolder's videoCaptureHandler Lazy invokes it
 * on first request and keeps returning that one recorder.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.analytics.video.capture.VideoRecorder;

import org.jetbrains.annotations.NotNull;

final class VideoCaptureHandlerFactory extends Lambda implements Function0 {
    public static final VideoCaptureHandlerFactory INSTANCE = new VideoCaptureHandlerFactory();

    VideoCaptureHandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final VideoRecorder create() {
        return new VideoRecorder();
    }
}
