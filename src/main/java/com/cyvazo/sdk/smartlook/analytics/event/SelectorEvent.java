/*
 * Builds an event for an interaction with a recorded view: id, screen name, view name and duration
 * come from the RecordingEvent, and three descriptive strings are appended to the element list.
 */
package com.cyvazo.sdk.smartlook.analytics.event;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.cyvazo.sdk.smartlook.analytics.capture.model.RecordingEvent;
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

        public SelectorEventCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public SelectorEvent(@NotNull String type, @NotNull RecordingEvent selector, @Nullable JSONObject properties) {
        super("Selector", properties);

        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(selector, "selector");

        setType(type);

        setId(selector.getId());

        setScreenName(selector.getActivityName());

        setValue(selector.getViewName());

        setDuration(selector.getDuration());

        ArrayList<String> elements = getElements();
        // Keeps the segment after the last "/", e.g. "main/list/button" gives "button"; a name
        // without "/" is kept whole.
        elements.add(CollectionsKt.last(StringsKt.split(selector.getSelectorName(), new String[]{"/"}, false, 0)));
        // Elements end up in the order selector segment, view name, screen name, with null values
        // stored as empty strings.
        elements.add(getValue() != null ? getValue() : "");
        elements.add(getScreenName() != null ? getScreenName() : "");

        long startTime = DisplayInfoHolder.getSessionHandler().getSessionTime();
        // Time is milliseconds since session start, or 0 when the handler reports no session time.
        setTime(startTime != 0L ? System.currentTimeMillis() - startTime : startTime);
    }
}
