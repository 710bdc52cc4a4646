/*
 * Immutable pairing of a caller-supplied time with the keyboard's visibility at that time.
 */
package com.cyvazo.sdk.smartlook.analytics.capture.model;

// The soft keyboard shown or hidden at a time.
public final class KeyboardEvent {
    private final long time;
    private final boolean visible;

    public KeyboardEvent(long time, boolean visible) {
        this.time = time;
        this.visible = visible;
    }

    public final long getTime() {
        return time;
    }

    public final boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "KeyboardEvent{time=" + time + ", visible=" + visible + '}';
    }
}
