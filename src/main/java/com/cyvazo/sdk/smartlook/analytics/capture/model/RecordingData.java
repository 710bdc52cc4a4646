/*
 * Snapshot of one record's collected events and timing. Gson serializes it using the annotated
 * names for three lists and for start, and the plain field names otherwise.
 */
package com.cyvazo.sdk.smartlook.analytics.capture.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// What a closed record holds; written as JSON to the record's session.txt and read back for the upload.
public final class RecordingData {
    /**
     * No annotation, so under Gson's default policy these appear as "multitouches" and
     * "selectors".
     */
    private final List<FragmentEvent> multitouches;
    private final List<RecordingEvent> selectors;
    @SerializedName("active_views")
    private final List<ActiveView> activeViews;
    @SerializedName("orientation_events")
    private final List<OrientationEvent> orientationEvents;
    @SerializedName("keyboard_events")
    private final List<KeyboardEvent> keyboardEvents;
    /**
     * Serialized as "start"; the getter keeps the longer name.
     */
    @SerializedName("start")
    private final long startTimestamp;
    private final long duration;
    /**
     * These three have no getters and leave the object only through serialization.
     */
    private final String sessionName;
    private final int recordIndex;
    private final long videoStart;

    // The record ends when its data is created: its duration runs from start until now.
    public RecordingData(List<FragmentEvent> multitouches, List<RecordingEvent> selectors, List<ActiveView> activeViews,
                         List<OrientationEvent> orientationEvents, List<KeyboardEvent> keyboardEvents, long start,
                         String sessionName, int recordIndex, long videoStart) {
        this.multitouches = multitouches;
        this.selectors = selectors;
        this.activeViews = activeViews;
        this.orientationEvents = orientationEvents;
        this.keyboardEvents = keyboardEvents;
        this.startTimestamp = start;
        // For example, start = 1000 and construction at 121000 give duration = 120000 ms; a start
        // later than the clock would give a negative value.
        this.duration = System.currentTimeMillis() - start;
        this.sessionName = sessionName;
        this.recordIndex = recordIndex;
        this.videoStart = videoStart;
    }

    public final long getStartTimestamp() {
        return startTimestamp;
    }

    public final long getDuration() {
        return duration;
    }
}
