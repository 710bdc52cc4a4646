/*
 * Runs on the WebView's thread to collect, as screen-space Android Rects, the bounding boxes of
 * page elements marked smartlook-hide and of input fields other than buttons and submits. It
 * injects a script whose JSON reply is unquoted, parsed with Gson into BoundingClientRect objects,
 * scaled by the shared density and shifted by the WebView's screen position. The result goes back
 * through the shared ObjectRef, and the latch is then released so the thread waiting in
 * WebViewRects.measureRects can read it.
 */
package com.cyvazo.sdk.smartlook.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.ActivityNames;
import com.cyvazo.sdk.smartlook.analytics.lifecycle.RectKt;
import com.cyvazo.sdk.smartlook.util.WebViewRects.BoundingClientRect;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

final class RectsRunnable implements Runnable {
    final WebView webView;
    final CountDownLatch latch;
    /**
     * Holder shared with the waiting caller; it already holds an empty list, so leaving it
     * untouched yields no rects.
     */
    final Ref.ObjectRef result;

    RectsRunnable(WebView webView, CountDownLatch latch, Ref.ObjectRef result) {
        this.webView = webView;
        this.latch = latch;
        this.result = result;
    }

    @Override
    public final void run() {
        WebSettings settings = this.webView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "webView.settings");

        // evaluateJavascript exists only from API 19 (KITKAT), and the script needs JavaScript
        // enabled; otherwise the latch is released at once and the caller gets the empty list.
        if (settings.getJavaScriptEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Read before the script runs, so every rect is offset by the WebView's screen
            // position at the time this runnable executes.
            Point point = ActivityNames.getPositionOnScreen(this.webView);
            this.webView.evaluateJavascript("(function () {\n    return JSON.stringify(\n        Array.from(document.querySelectorAll('.smartlook-hide,input:not([type=\"button\"]):not([type=\"submit\"])')).map(function (element) {\n            return element.getBoundingClientRect()\n        })\n    )\n})()", new ValueCallback() {
                @Override
                public final void onReceiveValue(Object value) {
                    onJsonReceived((String) value);
                }

                public final void onJsonReceived(String stringifyJson) {
                    Intrinsics.checkExpressionValueIsNotNull(stringifyJson, "stringifyJson");
                    // The reply arrives as a JSON string literal that wraps the stringified array,
                    // so removing every escaped quote and then every plain quote unwraps it; a
                    // reply such as "[{\"left\":1}]" becomes [{left:1}], with the key quotes gone
                    // as well.
                    String validJson = StringsKt.replace(StringsKt.replace(stringifyJson, "\\\"", "", false), "\"", "", false);

                    // JSON to model rect type
                    Type type = new RectListTypeToken().getType();
                    List parsed = (List) new Gson().fromJson(validJson, type);
                    Intrinsics.checkExpressionValueIsNotNull(parsed, "Gson().fromJson<List<Bou\u2026ntRect>>(validJson, type)");
                    Iterable<BoundingClientRect> boundingRects = parsed;

                    // model rect to android Rect
                    Collection rects = new ArrayList(CollectionsKt.collectionSizeOrDefault(boundingRects, 10));
                    for (BoundingClientRect boundingRect : boundingRects) {
                        rects.add(boundingRect.toRect());
                    }

                    // dp to px conversion
                    Iterable<Rect> dpRects = ((List) rects);
                    Collection scaledRects = new ArrayList(CollectionsKt.collectionSizeOrDefault(dpRects, 10));
                    for (Rect rect : dpRects) {
                        // Page coordinates are in CSS pixels, so they are multiplied by the
                        // density to get device pixels; the Rect is changed in place, so the same
                        // objects pass through all three lists.
                        RectKt.scale(rect, WebViewRects.getDensity(WebViewRects.INSTANCE));

                        scaledRects.add(rect);
                    }

                    // convert to absolute coordinates
                    Iterable<Rect> pxRects = ((List) scaledRects);
                    Collection offsetRects = new ArrayList(CollectionsKt.collectionSizeOrDefault(pxRects, 10));
                    for (Rect rect : pxRects) {
                        // Moves the rect from WebView-local to screen coordinates; with a WebView
                        // at (100, 200), a rect (20, 40, 220, 120) becomes (120, 240, 320, 320).
                        rect.offset(point.x, point.y);

                        offsetRects.add(rect);
                    }
                    // The result is stored before the countdown, so the waiter never reads a
                    // half-built list.
                    result.element = (List) offsetRects;
                    latch.countDown();
                }
            });
        } else {
            this.latch.countDown();
        }
    }
}
