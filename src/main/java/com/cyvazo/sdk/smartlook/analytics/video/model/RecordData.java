package com.cyvazo.sdk.smartlook.analytics.video.model;

import org.jetbrains.annotations.NotNull;

// The record_data part of a recording upload (serialized by Gson)
public final class RecordData {
    /**
     * Gson writes the fields under their names, so renaming one changes the uploaded JSON. The
     * fields have no getters and are read only through serialization.
     */
    @NotNull
    private final String recordingOrder;
    private final long startTimestamp;
    private final long duration;

    public RecordData(@NotNull String recordingOrder, long startTimestamp, long duration) {
        this.recordingOrder = recordingOrder;
        this.startTimestamp = startTimestamp;
        this.duration = duration;
    }
}
