/*
 * Creates the DataUploader behind DisplayInfoHolder.getUploadApiHandler; kotlin's lazy calls
 * invoke on first access, so construction waits until an upload handler is first requested.
 */
package com.cyvazo.sdk.smartlook.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.cyvazo.sdk.smartlook.sync.rest.DataUploader;

import org.jetbrains.annotations.NotNull;

final class UploadApiHandlerFactory extends Lambda implements Function0 {
    public static final UploadApiHandlerFactory INSTANCE = new UploadApiHandlerFactory();

    UploadApiHandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return create();
    }

    @NotNull
    public final DataUploader create() {
        return new DataUploader();
    }
}
