/*
 * A record of one acted-on selector, carrying the screen and view names it was found under. The id
 * is fresh per instance, and duration is the only mutable field.
 */
package com.cyvazo.sdk.smartlook.analytics.capture.model;

import com.cyvazo.sdk.smartlook.analytics.event.Event;
import com.cyvazo.sdk.smartlook.util.IdGenerator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A selector the user acted on (or focused): the view, its screen and its selector path.
public final class RecordingEvent {
    /**
     * Fresh token per instance, never supplied by the caller.
     */
    @NotNull
    private final String id;
    /**
     * Either name may be null; only the selector path is required.
     */
    @Nullable
    private final String activityName;
    @Nullable
    private final String viewName;
    @NotNull
    private final String selectorName;
    /**
     * Holds Event.UNSET_DURATION until setDuration is called, so readers can tell a measured
     * duration from none.
     */
    private long duration = Event.UNSET_DURATION;

    public RecordingEvent(@Nullable String activityName, @Nullable String viewName, @NotNull String selectorName) {
        this.id = IdGenerator.generateToken();
        this.activityName = activityName;
        this.viewName = viewName;
        this.selectorName = selectorName;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @Nullable
    public final String getActivityName() {
        return activityName;
    }

    @Nullable
    public final String getViewName() {
        return viewName;
    }

    @NotNull
    public final String getSelectorName() {
        return selectorName;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Null names print as the text 'null' inside the quotes.
        return "RecordingEvent{id='" + id + "', activityName='" + activityName + "', viewName='" + viewName
                + "', selectorName='" + selectorName + "', duration=" + duration + '}';
    }
}
