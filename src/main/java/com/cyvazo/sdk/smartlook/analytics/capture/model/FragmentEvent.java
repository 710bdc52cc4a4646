package com.cyvazo.sdk.smartlook.analytics.capture.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// A touch gesture step (tap, scroll, multitouch, release): the fingers down at that time.
public final class FragmentEvent {
    private final long time;
    @NotNull
    private final List<TouchPoint> points;

    public FragmentEvent(@NotNull List<TouchPoint> points) {
        // The time is stamped when the event object is made, not taken from a MotionEvent.
        this.time = System.currentTimeMillis();
        // The list is kept, not copied, so later changes to it change this event.
        this.points = points;
    }

    public final long getTime() {
        return time;
    }

    @NotNull
    public final List<TouchPoint> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "FragmentEvent{time=" + time + ", points=" + points + '}';
    }
}
