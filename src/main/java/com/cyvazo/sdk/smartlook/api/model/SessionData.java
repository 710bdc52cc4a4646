/*
 * Request body for identify, holding the visitor id, an optional user id and session properties
 * parsed from a JSON string.
 */
package com.cyvazo.sdk.smartlook.api.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionData {

    private final String vid;
    private final String uid;
    private JsonObject sessionProps;

    public SessionData(@NotNull String vid, @Nullable String uid, @Nullable String props) {
        this.vid = vid;
        this.uid = uid;

        JsonObject jsonObject = null;
        // Any exception from parsing, including text that is not a JSON object, leaves
        // sessionProps null.
        try {
            jsonObject = new JsonParser().parse(props).getAsJsonObject();
        } catch (Exception ex) {
            // Invalid JSON
        }
        sessionProps = jsonObject;
    }
}
