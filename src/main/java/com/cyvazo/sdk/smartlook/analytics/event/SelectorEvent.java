package com.cyvazo.sdk.smartlook.analytics.event;

import a.a.i;
import a.d.b.e;
import a.d.b.g;
import a.h.f;

import com.cyvazo.sdk.smartlook.analytics.tracking.selector.RecordingEvent;
import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class SelectorEvent extends Event {

    public static final SelectorEventCompanion Companion = new SelectorEventCompanion(null);

    private static final String TAG = SelectorEvent.class.getSimpleName();

    public static final class SelectorEventCompanion {
        private SelectorEventCompanion() {
        }

        public SelectorEventCompanion(e marker) {
            this();
        }
    }

    public SelectorEvent(@NotNull String type, @NotNull RecordingEvent selector, @Nullable JSONObject properties) {
        super("Selector", properties);

        g.b(type, "type");
        g.b(selector, "selector");

        setType(type);

        setId(selector.getId());

        setScreenName(selector.getActivityName());

        setValue(selector.getViewName());

        setDuration(selector.getDuration());

        ArrayList<String> elements = getElements();
        elements.add(i.b(f.d(selector.getSelectorName(), new String[]{"/"})));
        elements.add(getValue() != null ? getValue() : "");
        elements.add(getScreenName() != null ? getScreenName() : "");

        setTime(System.currentTimeMillis() - DisplayInfoHolder.business.getSessionHandle().getStartTime());
    }
}
