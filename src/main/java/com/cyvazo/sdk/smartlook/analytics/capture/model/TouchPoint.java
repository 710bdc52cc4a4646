package com.cyvazo.sdk.smartlook.analytics.capture.model;

// One finger of a touch, in screen pixels, with its pointer id.
public final class TouchPoint {
    private final int x;
    private final int y;
    private final int id;

    /**
     * Positions are whole pixels. id tells one finger from another across the steps of a gesture.
     */
    public TouchPoint(int x, int y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "TouchPoint{x=" + x + ", y=" + y + ", id=" + id + '}';
    }
}
