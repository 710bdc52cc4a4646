package com.cyvazo.sdk.smartlook.util;

import android.graphics.Rect;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton that blocks the calling thread until the WebView's thread has measured the sensitive
 * page regions, and holds the density used to scale them.
 */
public final class WebViewRects {

    public static final WebViewRects INSTANCE = new WebViewRects();
    /**
     * Kotlin property metadata describing the lazily delegated density property.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebViewRects.class), "density",
            "getDensity()F"))};
    /**
     * Kotlin's default lazy computes the density once, on first use, through DensityProvider, and
     * caches the boxed float for later calls.
     */
    private static final Lazy density = LazyKt.lazy(DensityProvider.INSTANCE);

    private WebViewRects() {
    }

    private final float getDensity() {
        // Unboxes the cached Float produced by DensityProvider.invoke.
        return ((Number) density.getValue()).floatValue();
    }

    // Gives the JavaScript callback access to the lazily computed density
    public static final float getDensity(WebViewRects webViewRects) {
        return webViewRects.getDensity();
    }

    @NotNull
    public final List<Rect> measureRects(@NotNull WebView webView) throws InterruptedException {
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        Ref.ObjectRef rects = new Ref.ObjectRef();
        // Pre-filled so that when JavaScript is unavailable the method returns an empty list
        // rather than null.
        rects.element = CollectionsKt.emptyList();
        // A count of one, matching the single countDown that RectsRunnable performs on either of
        // its paths.
        CountDownLatch latch = new CountDownLatch(1);
        webView.post(new RectsRunnable(webView, latch, rects));
        // Waits without a timeout; an interrupt surfaces as InterruptedException to the caller.
        latch.await();
        return (List) rects.element;
    }

    /**
     * Mirrors the fields of a serialized browser bounding rect so Gson can fill it by field name;
     * values are in CSS pixels relative to the page viewport.
     */
    public static final class BoundingClientRect {
        private final float x;
        private final float y;
        private final float width;
        private final float height;
        private final float top;
        private final float right;
        private final float bottom;
        private final float left;

        public BoundingClientRect(float x, float y, float width, float height, float top, float right, float bottom,
                                  float left) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.left = left;
        }

        @NotNull
        public final Rect toRect() {
            // Uses only the edge fields and truncates toward zero, so left 10.7 gives 10 and -0.5
            // gives 0; x, y, width and height are ignored.
            return new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
        }

        @NotNull
        public final BoundingClientRect copy(float x, float y, float width, float height, float top, float right,
                                             float bottom, float left) {
            return new BoundingClientRect(x, y, width, height, top, right, bottom, left);
        }

        @NotNull
        public static BoundingClientRect copy(BoundingClientRect original, float x, float y, float width, float height, float top, float right,
                                              float bottom, float left, int mask, Object unused) {
            return original.copy(((mask & 1) != 0) ? original.x : x, (mask & 2) != 0 ? original.y : y, (mask & 4) != 0 ? original.width : width,
                    (mask & 8) != 0 ? original.height : height, (mask & 16) != 0 ? original.top : top,
                    (mask & 32) != 0 ? original.right : right, (mask & 64) != 0 ? original.bottom : bottom,
                    (mask & 128) != 0 ? original.left : left);
        }

        @Override
        @NotNull
        public final String toString() {
            return "BoundingClientRect(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ", left=" + this.left + ")";
        }

        @Override
        public final int hashCode() {
            // Folds the raw float bits of all eight fields in declaration order with multiplier
            // 31, so rects equal under equals hash alike.
            return (((((((((((((Float.floatToIntBits(this.x) * 31) + Float.floatToIntBits(this.y)) * 31) + Float.floatToIntBits(this.width)) * 31) + Float.floatToIntBits(this.height)) * 31) + Float.floatToIntBits(this.top)) * 31) + Float.floatToIntBits(this.right)) * 31) + Float.floatToIntBits(this.bottom)) * 31) + Float.floatToIntBits(this.left);
        }

        @Override
        public final boolean equals(@Nullable Object other) {
            if (this != other) {
                if ((other instanceof BoundingClientRect)) {
                    BoundingClientRect boundingClientRect = (BoundingClientRect) other;
                    // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
                    // which matches the bit-based hashCode.
                    if (Float.compare(this.x, boundingClientRect.x) == 0 && Float.compare(this.y, boundingClientRect.y) == 0 && Float.compare(this.width, boundingClientRect.width) == 0 && Float.compare(this.height, boundingClientRect.height) == 0 && Float.compare(this.top, boundingClientRect.top) == 0 && Float.compare(this.right, boundingClientRect.right) == 0 && Float.compare(this.bottom, boundingClientRect.bottom) == 0 && Float.compare(this.left, boundingClientRect.left) == 0) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * The componentN accessors return the fields in constructor order, x through left.
         */
        public final float component1() {
            return this.x;
        }

        public final float component2() {
            return this.y;
        }

        public final float component3() {
            return this.width;
        }

        public final float component4() {
            return this.height;
        }

        public final float component5() {
            return this.top;
        }

        public final float component6() {
            return this.right;
        }

        public final float component7() {
            return this.bottom;
        }

        public final float component8() {
            return this.left;
        }

        public final float getX() {
            return this.x;
        }

        public final float getY() {
            return this.y;
        }

        public final float getWidth() {
            return this.width;
        }

        public final float getHeight() {
            return this.height;
        }

        public final float getTop() {
            return this.top;
        }

        public final float getRight() {
            return this.right;
        }

        public final float getBottom() {
            return this.bottom;
        }

        public final float getLeft() {
            return this.left;
        }
    }
}
