/*
 * Orientation change stamped with a time that, unlike the orientation, can be changed later
 * through setTime.
 */
package com.cyvazo.sdk.smartlook.analytics.capture.model;

// The screen orientation from a time on: 0 portrait, 1 landscape, 3 reverse landscape.
public final class OrientationEvent {
    /**
     * Not final, so its holder can move the event's start after construction.
     */
    private long time;
    private final int orientation;

    public OrientationEvent(long time, int orientation) {
        this.time = time;
        this.orientation = orientation;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "OrientationEvent{time=" + time + ", orientation=" + orientation + '}';
    }
}
