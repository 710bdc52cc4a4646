/*
 * Holds one analytics event and fills its timing and session fields at construction. The
 * constructor stamps the creation time and the time since session start, copies the caller's JSON
 * properties into a map, and records whether the session handler reports the app in background.
 * Subclasses call it first, then overwrite type, id, screen name, value, duration or time through
 * the setters. @SerializedName gives three fields different JSON keys under Gson.
 */
package com.cyvazo.sdk.smartlook.analytics.event;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;
import com.cyvazo.sdk.smartlook.util.IdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    /**
     * Marks a duration that was never measured; it stays until the three-argument constructor or
     * setDuration replaces it.
     */
    public static final long UNSET_DURATION = -1;

    @NotNull
    private final String name;

    /**
     * Each event draws a fresh id from IdGenerator; ScreenEvent and SelectorEvent replace it with
     * the id they are given.
     */
    @NotNull
    private String id = IdGenerator.generateSalt();

    @SerializedName("pageUrl")
    @Nullable
    private String screenName;

    @Nullable
    private String value;

    @SerializedName("props")
    @Nullable
    private Map<String, ? extends Object> properties;

    @SerializedName("internalProps")
    @Nullable
    private Map<String, ? extends Object> internalProperties;

    /**
     * SelectorEvent appends to this list in place through getElements.
     */
    @NotNull
    private ArrayList<String> elements = new ArrayList<>();

    private long createdAt;
    private long time;
    private long duration = UNSET_DURATION;

    @NotNull
    private final String sourceType = MOBILE_SOURCE_TYPE;

    @NotNull
    private String type = "custom";

    public static final EventCompanion Companion = new EventCompanion(null);

    public static final class EventCompanion {

        private EventCompanion() {
        }

        public EventCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Order matters: timestamps come first, so the three-argument constructor can read createdAt
     * once this returns.
     */
    public Event(@NotNull String name, @Nullable JSONObject properties) {
        Intrinsics.checkParameterIsNotNull(name, "name");

        this.name = name;

        setupTimestamps();
        parseOutProperties(properties);
        createInternalProperties();
    }

    public Event(@NotNull String name, @Nullable JSONObject properties, long createdAt) {
        this(name, properties);

        // Duration runs from the caller's start to this event's creation, e.g. start 3800 and
        // creation 5000 gives 1200 ms; a start later than creation gives a negative value.
        duration = this.createdAt - createdAt;
    }

    private void createInternalProperties() {
        HashMap<String, Object> map = new HashMap<>();
        // The session is looked up on every construction, so the session handler must already be
        // available when any event is built.
        SessionInstance cachedSession = DisplayInfoHolder.getSessionHandler().getSession("");
        Intrinsics.checkExpressionValueIsNotNull(cachedSession, "DisplayInfoHolder.getSessionHandler().getSession(\"\")");
        map.put("isBackground", cachedSession.isBackground());
        internalProperties = map;
    }

    /**
     * A null argument leaves properties null rather than an empty map.
     */
    private void parseOutProperties(JSONObject json) {
        if (json == null) return;

        Map<String, Object> props = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // Values are stored as JSONObject.get returns them, so nested objects and arrays
                // stay JSON types; a key whose lookup throws is skipped.
                props.put(key, json.get(key));
            } catch (JSONException ignored) {
            }
        }

        properties = props;
    }

    private void setupTimestamps() {
        createdAt = System.currentTimeMillis();

        long startTime = DisplayInfoHolder.getSessionHandler().getSessionTime();

        // time is milliseconds since session start, e.g. session start 10000 and now 12500 gives
        // 2500; with no session time (0) it stays 0.
        if (startTime != 0L) {
            time = System.currentTimeMillis() - startTime;
        } else {
            time = startTime;
        }
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final long getDuration() {
        return duration;
    }

    @NotNull
    public final ArrayList<String> getElements() {
        return elements;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @Nullable
    public final Map<String, Object> getInternalProperties() {
        // Unchecked cast of the stored map; the same map is returned, so changes made through it
        // alter the event.
        return (Map<String, Object>) internalProperties;
    }

    @Nullable
    public final Map<String, Object> getProperties() {
        return (Map<String, Object>) properties;
    }

    @Nullable
    public final String getScreenName() {
        return screenName;
    }

    @NotNull
    public final String getSourceType() {
        return sourceType;
    }

    public final long getTime() {
        return time;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    @Nullable
    public final String getValue() {
        return value;
    }

    /**
     * True only while type holds "custom", the value it starts with.
     */
    public final boolean isCustomEvent() {
        return Intrinsics.areEqual(type, "custom");
    }

    public final void setCreatedAt(long value) {
        createdAt = value;
    }

    public final void setDuration(long value) {
        duration = value;
    }

    public final void setElements(@NotNull ArrayList<String> value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        elements = value;
    }

    public final void setId(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        id = value;
    }

    public final void setInternalProperties(@Nullable Map<String, ? extends Object> map) {
        internalProperties = map;
    }

    public final void setProperties(@Nullable Map<String, ? extends Object> value) {
        properties = value;
    }

    public final void setScreenName(@Nullable String value) {
        screenName = value;
    }

    public final void setTime(long value) {
        time = value;
    }

    public final void setType(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        type = value;
    }

    public final void setValue(@Nullable String value) {
        this.value = value;
    }

    @Override
    @NotNull
    public String toString() {
        // Omits id, screen name, value, elements and source type.
        return "Event{" +
                "createdAt=" + createdAt +
                ", time=" + time +
                ", name='" + name + '\'' +
                ", properties=" + properties +
                ", internalProps=" + internalProperties +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                '}';
    }

    /**
     * sourceType is final and initialized from this, so every event reports "mobile".
     */
    @NotNull
    public static final String MOBILE_SOURCE_TYPE = "mobile";

}
