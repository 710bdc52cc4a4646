package com.cyvazo.sdk.smartlook.analytics.event;

import a.d.b.e;
import a.d.b.g;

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

        public ScreenEventCompanion(e marker) {
            this();
        }

        @NotNull
        public final JSONObject generateViewTypeJson(@NotNull String viewType) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", viewType);
            } catch (JSONException ignored) {
            }

            return json;
        }

        @NotNull
        public final String viewStateToEventType(@NotNull String viewState) {
            g.b(viewState, "viewState");
            return g.a((Object) viewState, (Object) "start") ? "url" : "url_exit";
        }
    }

    public ScreenEvent(@NotNull String id,
                       @NotNull String screenName,
                       long duration,
                       @NotNull String type,
                       @Nullable JSONObject properties) {

        super("Screen", properties);

        g.b(id, "id");
        g.b(screenName, "screenName");
        g.b(type, "type");

        setType(type);

        setId(id);

        setScreenName(screenName);

        setTime(System.currentTimeMillis() - DisplayInfoHolder.business.getSessionHandle().getStartTime());

        setDuration(duration);
    }
}
