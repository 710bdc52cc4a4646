/*
 * Immutable record of a screen change, serialized with the recorded data. Each instance gets a
 * fresh token as its id, so two otherwise equal events stay distinct.
 */
package com.cyvazo.sdk.smartlook.analytics.capture.model;

import com.cyvazo.sdk.smartlook.util.IdGenerator;

import org.jetbrains.annotations.NotNull;

// A screen (activity or fragment) starting or stopping, with the time it was shown.
public final class ActiveView {
    @NotNull
    private final String id;
    private final long time;
    @NotNull
    private final String name;
    /**
     * type, action and duration are kept as passed, with no checks and no defaults.
     */
    private final String type;
    private final String action;
    private final long duration;

    public ActiveView(long time, @NotNull String name, String type, String action, long duration) {
        // A new token per construction; ids are never reused or set by the caller.
        this.id = IdGenerator.generateToken();
        this.time = time;
        this.name = name;
        this.type = type;
        this.action = action;
        this.duration = duration;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ActiveView{id='" + id + "', time=" + time + ", name='" + name + "', type='" + type
                + "', action='" + action + "', duration=" + duration + '}';
    }
}
