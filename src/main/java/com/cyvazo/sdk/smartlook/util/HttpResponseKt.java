/*
 * Decides from an OkHttp response whether a body should be read. hasBody rules out HEAD requests
 * first. For 1xx, 204 and 304 status codes it falls back to the header helpers below:
 * getContentLength parses Content-Length and isChunked checks Transfer-Encoding.
 */
package com.cyvazo.sdk.smartlook.util;

import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class HttpResponseKt {
    public static final boolean hasBody(@NotNull Response response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        if (Intrinsics.areEqual(response.request().method(), "HEAD")) {
            return false;
        }
        int code = response.code();
        // Informational, no-content and not-modified responses only carry a body when it is declared explicitly
        if ((100 <= code && 200 > code) || code == 204 || code == 304) {
            // Example: a 204 carrying "Content-Length: 0" parses to 0, not -1, so it still counts
            // as having a body.
            return getContentLength(response) != -1 || isChunked(response);
        }
        return true;
    }

    public static final long getContentLength(@NotNull Response response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        String header = response.header("Content-Length");
        if (header != null) {
            Long length = StringsKt.toLongOrNull(header);
            if (length != null) {
                return length.longValue();
            }
        }
        // A missing header and a non-numeric value both end here, so -1 means "unknown length"
        // rather than an empty body.
        return -1;
    }

    public static final boolean isChunked(@NotNull Response response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        // The comparison ignores case, so "Chunked" matches, while a missing header (null) never
        // does.
        return StringsKt.equals(response.header("Transfer-Encoding"), "chunked", true);
    }
}
