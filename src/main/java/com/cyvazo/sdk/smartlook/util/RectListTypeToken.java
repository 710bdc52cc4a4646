/*
 * Captures the generic type List of BoundingClientRect so Gson can parse a JSON array into it.
 */
package com.cyvazo.sdk.smartlook.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class RectListTypeToken extends TypeToken<List<? extends WebViewRects.BoundingClientRect>> {
    RectListTypeToken() {
    }
}
