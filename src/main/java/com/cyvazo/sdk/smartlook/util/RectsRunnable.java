package com.cyvazo.sdk.smartlook.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.view.util.RectUtil;
import com.cyvazo.sdk.smartlook.analytics.view.util.ViewUtil;
import com.cyvazo.sdk.smartlook.util.WebViewRects.BoundingClientRect;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class RectsRunnable implements Runnable {
    final WebView webView;
    final CountDownLatch latch;
    final a.d.b.l.a_2 result;

    RectsRunnable(WebView webView, CountDownLatch latch, a.d.b.l.a_2 result) {
        this.webView = webView;
        this.latch = latch;
        this.result = result;
    }

    @Override
    public final void run() {
        WebSettings settings = this.webView.getSettings();
        a.d.b.g.a(settings, "webView.settings");

        if (settings.getJavaScriptEnabled() && Build.VERSION.SDK_INT >= 19) {
            Point point = ViewUtil.getPositionOnScreen((View) this.webView);
            this.webView.evaluateJavascript("(function () {\n    return JSON.stringify(\n        Array.from(document.querySelectorAll('.smartlook-hide,input:not([type=\"button\"]):not([type=\"submit\"])')).map(function (element) {\n            return element.getBoundingClientRect()\n        })\n    )\n})()", (ValueCallback) new ValueCallback() {
                @Override
                public final void onReceiveValue(Object obj) {
                    onJsonReceived((String) obj);
                }

                public final void onJsonReceived(String stringifyJson) {
                    a.d.b.g.a(stringifyJson, "stringifyJson");
                    String validJson = a.h.f.b(a.h.f.b(stringifyJson, "\\\"", ""), "\"", "");

                    // JSON to model rect type
                    Type type = new RectListTypeToken().getType();
                    List list = (List) new Gson().fromJson(validJson, type);
                    a.d.b.g.a(list, "Gson().fromJson<List<Bou\u2026ntRect>>(validJson, type)");
                    Iterable<BoundingClientRect> boundingRects = list;

                    // model rect to android Rect
                    Collection rects = (Collection) new ArrayList(a.a.i.a(boundingRects));
                    for (BoundingClientRect boundingRect : boundingRects) {
                        rects.add(boundingRect.toRect());
                    }

                    // dp to px conversion
                    Iterable<Rect> iterable = ((List) rects);
                    Collection scaledRects = new ArrayList(a.a.i.a(iterable));
                    for (Rect rect : iterable) {
                        RectUtil.scale(rect, WebViewRects.getDensity(WebViewRects.INSTANCE));

                        scaledRects.add(rect);
                    }

                    // convert to absolute coordinates
                    Iterable<Rect> iterable2 = ((List) scaledRects);
                    Collection offsetRects = new ArrayList(a.a.i.a(iterable2));
                    for (Rect rect : iterable2) {
                        rect.offset(point.x, point.y);

                        offsetRects.add(rect);
                    }
                    result.a = (List) offsetRects;
                    latch.countDown();
                }
            });
        } else {
            this.latch.countDown();
        }
    }
}
