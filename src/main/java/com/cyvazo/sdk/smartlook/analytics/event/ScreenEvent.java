/*
 * Builds screen-view events: the companion turns a view state into an event type and wraps a view
 * type in JSON, and the constructor fills a base Event with the given id, screen name, type and
 * duration.
 */
package com.cyvazo.sdk.smartlook.analytics.event;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenEvent extends Event {

    public static final ScreenEventCompanion Companion = new ScreenEventCompanion(null);

    public static final class ScreenEventCompanion {

        private ScreenEventCompanion() {
        }

        public ScreenEventCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A JSONException from put is swallowed, leaving an empty object.
         */
        @NotNull
        public final JSONObject generateViewTypeJson(@NotNull String viewType) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", viewType);
            } catch (JSONException ignored) {
            }

            return json;
        }

        /**
         * Only "start" maps to "url"; any other state, such as "stop", gives "url_exit".
         */
        @NotNull
        public final String viewStateToEventType(@NotNull String viewState) {
            Intrinsics.checkParameterIsNotNull(viewState, "viewState");
            return Intrinsics.areEqual(viewState, "start") ? "url" : "url_exit";
        }
    }

    public ScreenEvent(@NotNull String id,
                       @NotNull String screenName,
                       long duration,
                       @NotNull String type,
                       @Nullable JSONObject properties) {

        // The base constructor runs first, generating an id and timestamps that the steps below
        // then overwrite.
        super("Screen", properties);

        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(screenName, "screenName");
        Intrinsics.checkParameterIsNotNull(type, "type");

        setType(type);

        setId(id);

        setScreenName(screenName);

        long startTime = DisplayInfoHolder.getSessionHandler().getSessionTime();
        // Recomputes time the same way the base constructor does: milliseconds since session
        // start, or 0 when no session time is set.
        setTime(startTime != 0L ? System.currentTimeMillis() - startTime : startTime);

        setDuration(duration);
    }
}
