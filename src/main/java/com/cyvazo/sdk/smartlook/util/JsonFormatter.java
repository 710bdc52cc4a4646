package com.cyvazo.sdk.smartlook.util;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

// Formats and merges the JSON objects that carry event properties.
public final class JsonFormatter {
    private static final String TAG = JsonFormatter.class.getSimpleName();
    private static final int INDENT = 2;

    private JsonFormatter() {
    }

    // Pretty-prints a JSON object; anything else is returned as it came.
    @NotNull
    public static String format(@NotNull String json) {
        try {
            // Only a JSON object is indented. An array or invalid text throws here and comes back
            // unchanged.
            return new JSONObject(json).toString(INDENT);
        } catch (JSONException e) {
            return json;
        }
    }

    // Merges the objects in order: a key keeps the first value found, unless overwrite lets later ones replace it.
    @Nullable
    public static JSONObject mergeAll(@NotNull List<JSONObject> objects, boolean overwrite) {
        // The result stays null when the list is empty or holds only nulls. Callers must handle a
        // null result.
        JSONObject merged = null;
        for (JSONObject object : objects) {
            if (object == null) {
                continue;
            }
            if (merged == null) {
                merged = new JSONObject();
            }
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // With overwrite false, [{a:1}, {a:2, b:3}] gives {a:1, b:3}. With overwrite true,
                // it gives {a:2, b:3}.
                if (overwrite || !merged.has(key)) {
                    try {
                        merged.put(key, object.get(key));
                    } catch (JSONException e) {
                        // A value put rejects is logged and skipped. The merge goes on with the
                        // other keys.
                        DebugLog.logException(TAG, e);
                    }
                }
            }
        }
        return merged;
    }

    @NotNull
    public static JSONObject fromBundle(@NotNull Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // wrap turns arrays, collections and maps in the bundle into JSON values.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                DebugLog.logException(TAG, e);
            }
        }
        return json;
    }

    // Event properties are sent as strings: every value is turned into its text, null values are dropped.
    @NotNull
    public static JSONObject formatProperties(@NotNull JSONObject properties) {
        JSONObject formatted = new JSONObject();
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = properties.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            try {
                // For example, {n:5, ok:true, x:null} gives {n:"5", ok:"true"}. A nested object
                // becomes its JSON text.
                formatted.put(key, String.valueOf(value));
            } catch (JSONException e) {
                DebugLog.logException(TAG, e);
            }
        }
        return formatted;
    }

    // Adds new properties to the stored ones; immutable ones keep the value they were first given.
    @Nullable
    public static JSONObject mergeProperties(@Nullable JSONObject oldProperties, @Nullable JSONObject newProperties, boolean immutable) {
        // Either argument may be null. For example, old {plan:"pro"} with new {plan:"free"} keeps
        // "pro" when immutable and gives "free" otherwise. Both null gives null.
        return mergeAll(java.util.Arrays.asList(oldProperties, newProperties), !immutable);
    }
}
