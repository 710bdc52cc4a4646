/*
 * Holds a summary of recorded frames: total and janky frame counts, the janky share as a percent,
 * and average durations in milliseconds for render, layout, draw, GPU commands and animation.
 * FrameMetricsCollector builds it from its sums; the counts and percent are fixed, while the five
 * durations can be changed through setters. Equality, hashing and copying cover all eight fields,
 * and toString renders a multi-line report.
 */
package com.cyvazo.sdk.smartlook.analytics.framerate;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameStats {

    /**
     * Counts are fixed at construction; when no frames were recorded FrameMetricsCollector fills
     * every field with zero.
     */
    private final int frameCount;
    private final int jankFrameCount;
    /**
     * Already a percent from 0 to 100, not a fraction; e.g. 2.5 means 2.5% of frames.
     */
    private final float jankRatio;
    /**
     * Average durations in milliseconds; they are mutable, so changing one alters equals and
     * hashCode results.
     */
    private float renderDuration;
    private float layoutDuration;
    private float drawDuration;
    private float gpuDuration;
    private float animationDuration;

    /**
     * Stores the values as given, with no range checks; e.g. a negative duration is kept.
     */
    public FrameStats(int frameCount,
                      int jankFrameCount,
                      float jankRatio,
                      float renderDuration,
                      float layoutDuration,
                      float drawDuration,
                      float gpuDuration,
                      float animationDuration) {
        this.frameCount = frameCount;
        this.jankFrameCount = jankFrameCount;
        this.jankRatio = jankRatio;
        this.renderDuration = renderDuration;
        this.layoutDuration = layoutDuration;
        this.drawDuration = drawDuration;
        this.gpuDuration = gpuDuration;
        this.animationDuration = animationDuration;
    }


    /**
     * Same field as getFrameCount; every field has two getters under different names that return
     * the same value.
     */
    public final int getFrames() {
        return frameCount;
    }

    /**
     * Setters exist only for the five durations; frameCount, jankFrameCount and jankRatio are
     * final.
     */
    public final void setRenderDuration(float renderDuration) {
        this.renderDuration = renderDuration;
    }

    public final int getJankFrames() {
        return jankFrameCount;
    }

    public final void setLayoutDuration(float layoutDuration) {
        this.layoutDuration = layoutDuration;
    }

    public final float getJankPercent() {
        return jankRatio;
    }

    public final void setDrawDuration(float drawDuration) {
        this.drawDuration = drawDuration;
    }

    public final float getRenderDurationValue() {
        return renderDuration;
    }

    public final void setGpuDuration(float gpuDuration) {
        this.gpuDuration = gpuDuration;
    }

    public final float getLayoutDurationValue() {
        return layoutDuration;
    }

    public final void setAnimationDuration(float animationDuration) {
        this.animationDuration = animationDuration;
    }

    public final float getDrawDurationValue() {
        return drawDuration;
    }

    public final float getGpuDurationValue() {
        return gpuDuration;
    }

    public final float getAnimationDurationValue() {
        return animationDuration;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int getJankFrameCount() {
        return jankFrameCount;
    }

    public final float getJankRatio() {
        return jankRatio;
    }

    public final float getRenderDuration() {
        return renderDuration;
    }

    public final float getLayoutDuration() {
        return layoutDuration;
    }

    public final float getDrawDuration() {
        return drawDuration;
    }

    public final float getGpuDuration() {
        return gpuDuration;
    }

    public final float getAnimationDuration() {
        return animationDuration;
    }


    /**
     * Returns a new instance built only from the arguments; nothing is read from this object.
     */
    @NotNull
    public final FrameStats copy(int frameCount,
                                 int jankFrameCount,
                                 float jankRatio,
                                 float renderDuration,
                                 float layoutDuration,
                                 float drawDuration,
                                 float gpuDuration,
                                 float animationDuration) {
        return new FrameStats(frameCount,
                jankFrameCount,
                jankRatio,
                renderDuration,
                layoutDuration,
                drawDuration,
                gpuDuration,
                animationDuration);
    }

    // Copies the stats, taking the current value for every field whose bit is set in the mask.
    @NotNull
    public static FrameStats copyWithDefaults(FrameStats frameStats,
                                              int frameCount,
                                              int jankFrameCount,
                                              float jankRatio,
                                              float renderDuration,
                                              float layoutDuration,
                                              float drawDuration,
                                              float gpuDuration,
                                              float animationDuration,
                                              int mask,
                                              Object marker) {
        // Bits follow parameter order: 1 frameCount, 2 jankFrameCount, 4 jankRatio, 8 render, 16
        // layout, 32 draw, 64 GPU, 128 animation. E.g. mask 5 keeps frameCount and jankRatio from
        // frameStats and takes the other six from the arguments; marker is never read.
        if ((mask & 1) != 0) {
            frameCount = frameStats.frameCount;
        }

        if ((mask & 2) != 0) {
            jankFrameCount = frameStats.jankFrameCount;
        }

        // Same rule as the two int fields above, written as conditionals.
        jankRatio = (mask & 4) != 0 ? frameStats.jankRatio : jankRatio;
        renderDuration = (mask & 8) != 0 ? frameStats.renderDuration : renderDuration;
        layoutDuration = (mask & 16) != 0 ? frameStats.layoutDuration : layoutDuration;
        drawDuration = (mask & 32) != 0 ? frameStats.drawDuration : drawDuration;
        gpuDuration = (mask & 64) != 0 ? frameStats.gpuDuration : gpuDuration;
        animationDuration = (mask & 128) != 0 ? frameStats.animationDuration : animationDuration;
        return frameStats.copy(frameCount,
                jankFrameCount,
                jankRatio,
                renderDuration,
                layoutDuration,
                drawDuration,
                gpuDuration,
                animationDuration);
    }


    @Override
    public final boolean equals(@Nullable Object other) {
        // The same reference is equal at once; otherwise other must be a FrameStats with all eight
        // fields matching.
        if (this != other) {
            if (other instanceof FrameStats) {
                FrameStats frameStats = (FrameStats) other;
                if (frameCount == frameStats.frameCount) {
                    // Float.compare makes NaN equal to NaN and tells 0.0f apart from -0.0f,
                    // matching the floatToIntBits values used by hashCode.
                    if (jankFrameCount == frameStats.jankFrameCount && Float.compare(jankRatio, frameStats.jankRatio) == 0 && Float.compare(renderDuration, frameStats.renderDuration) == 0 && Float.compare(layoutDuration, frameStats.layoutDuration) == 0 && Float.compare(drawDuration, frameStats.drawDuration) == 0 && Float.compare(gpuDuration, frameStats.gpuDuration) == 0 && Float.compare(animationDuration, frameStats.animationDuration) == 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, using each float's bit
        // pattern; int overflow just wraps.
        int result = ((frameCount * 31) + jankFrameCount) * 31;
        result = (((result + Float.floatToIntBits(jankRatio)) * 31 + Float.floatToIntBits(renderDuration)) * 31 + Float.floatToIntBits(layoutDuration)) * 31;
        result = (((result + Float.floatToIntBits(drawDuration)) * 31 + Float.floatToIntBits(gpuDuration)) * 31 + Float.floatToIntBits(animationDuration));
        return result;
    }

    @Override
    @NotNull
    public final String toString() {
        // Two decimals in the default locale, e.g. 2.5 becomes "2.50", and some locales use a
        // comma as the separator.
        String jankRatioStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(jankRatio)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(jankRatioStr, "java.lang.String.format(this, *args)");

        String renderDurationStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(renderDuration)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(renderDurationStr, "java.lang.String.format(this, *args)");

        String layoutDurationStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(layoutDuration)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(layoutDurationStr, "java.lang.String.format(this, *args)");

        String drawDurationStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(drawDuration)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(drawDurationStr, "java.lang.String.format(this, *args)");

        String gpuDurationStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(gpuDuration)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(gpuDurationStr, "java.lang.String.format(this, *args)");

        String animationDurationStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(animationDuration)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(animationDurationStr, "java.lang.String.format(this, *args)");

        // jankRatio is already a percent, so it is printed with "%" and no scaling.
        return "frames rendered: " + frameCount + "\n" +
                "janky frames: " + jankFrameCount + " (" + jankRatioStr + "% of all frames)\n" +
                "average render duration: " + renderDurationStr + " ms\n" +
                "average layout measure duration: " + layoutDurationStr + " ms\n" +
                "average draw duration: " + drawDurationStr + " ms\n" +
                "average GPU commands duration: " + gpuDurationStr + " ms\n" +
                "average animation duration: " + animationDurationStr + " ms\n";
    }
}
