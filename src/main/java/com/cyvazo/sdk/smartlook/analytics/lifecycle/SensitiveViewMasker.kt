/*
 * Masks sensitive views in captured screen frames and prepares those frames for video.
 * findSensitiveRects gathers rectangles from blacklisted view references, blacklisted classes and
 * the areas measured inside each WebView, then drops every entry of a whitelisted view.
 * drawSensitiveAreas paints those rectangles onto a frame with one shared paint whose color
 * setColor changes. rotateFrame, fitVideoSize and scaleFrame turn the frame and shrink it to a
 * size bounded by maxVideoSize and aligned to 16-pixel blocks.
 */
package com.cyvazo.sdk.smartlook.analytics.lifecycle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.cyvazo.sdk.smartlook.di.DisplayInfoHolder
import com.cyvazo.sdk.smartlook.util.DeviceMetrics
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.WebViewRects
import com.cyvazo.sdk.smartlook.util.describe

import java.lang.ref.WeakReference

internal object SensitiveViewMasker {

    fun rotateFrame(frame: Bitmap, rotation: Int): Bitmap {
        // Only 90 and 270 produce a new bitmap; any other value, including 180, returns the input
        // object itself.
        if (rotation != 90 && rotation != 270) return frame
        val matrix = Matrix().apply {
            postRotate(rotation.toFloat())
        }
        // The filter flag smooths the result, and for these two angles the output's width and
        // height are swapped.
        return Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
    }

    fun drawSensitiveAreas(
        frame: Bitmap,
        preDrawSensitiveViews: Map<ViewMapKey, Rect>,
        afterDrawSensitiveViews: Map<ViewMapKey, Rect>
    ): Bitmap {
        // The canvas draws into the given bitmap, so the caller's frame is changed in place and
        // returned, and it must be mutable.
        val canvas = Canvas(frame)
        // An after-draw entry whose view and index also appear before drawing uses the rect from
        // ActivityNames.intersectRects; otherwise its current rect is painted as is.
        afterDrawSensitiveViews.map {
            val rect = findMatchingRect(it, preDrawSensitiveViews)
            rect ?: it.value
        }.forEach {
            canvas.drawRect(it, getSensitivePaint())
        }
        return frame
    }

    /**
     * Built on first use, after the object has set color to black, so the paint starts with
     * whatever color holds at that moment.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            color = SensitiveViewMasker.getColor()
        }
    }
    private var color = Color.BLACK

    private fun getSensitivePaint() = paint

    fun findSensitiveRects(
        rootView: View,
        blacklistedViews: List<WeakReference<View>>,
        whitelistedViews: List<WeakReference<View>>,
        blacklistedClasses: List<Class<*>>
    ): Map<ViewMapKey, Rect> {
        // Later putAll calls overwrite entries with equal keys, and whitelist removal runs last so
        // it wins over every blacklist source.
        return mutableMapOf<ViewMapKey, Rect>().also { outSensitiveViews ->
            outSensitiveViews.putAll(collectVisibleViewRects(rootView, blacklistedViews))
            outSensitiveViews.putAll(collectRectsByClass(rootView, blacklistedClasses))
            outSensitiveViews.putAll(collectWebViewRects(rootView, blacklistedClasses))
            removeWhitelistedRects(rootView, whitelistedViews, outSensitiveViews)
        }
    }

    /**
     * Only the first pre-draw entry with the same view and index counts.
     */
    private fun findMatchingRect(sensitiveView: Map.Entry<ViewMapKey, Rect>, preDrawSensitiveViews: Map<ViewMapKey, Rect>): Rect? {
        return preDrawSensitiveViews.entries
            .firstOrNull { entry ->
                sensitiveView.key.view == entry.key.view && sensitiveView.key.index == entry.key.index
            }?.value
            ?.let { oldRect ->
                ActivityNames.intersectRects(oldRect, sensitiveView.value)
            }
    }

    fun setColor(color: Int) {
        getSensitivePaint().color = color
        this.color = color
    }

    fun getColor(): Int {
        return color
    }

    private fun removeWhitelistedRects(
        drawView: View,
        whitelistedViews: List<WeakReference<View>>,
        outSensitiveViews: MutableMap<ViewMapKey, Rect>
    ) {
        // Entries are removed by view alone, so a whitelisted WebView loses all of its indexed
        // areas; filter builds a separate map, so removing from outSensitiveViews inside forEach
        // does not disturb the iteration.
        val rectsToRemove = collectVisibleViewRects(drawView, whitelistedViews)
        rectsToRemove.forEach { entry: Map.Entry<ViewMapKey, Rect> ->
            outSensitiveViews
                .filter { it.key.view == entry.key.view }
                .forEach { outSensitiveViews.remove(it.key) }
        }
    }

    private fun collectVisibleViewRects(rootView: View, views: List<WeakReference<View>>): Map<ViewMapKey, Rect> {
        val outRects = mutableMapOf<ViewMapKey, Rect>()
        // Cleared references, views not found under rootView and views that are not VISIBLE are
        // all skipped.
        views.mapNotNull { it.get() }
            .mapNotNull { ActivityNames.findDescendant(rootView as ViewGroup, it) }
            .filter { it.visibility == View.VISIBLE }
            .forEach { view ->
                outRects[ViewMapKey(view)] = ActivityNames.getViewRect(view)
            }
        return outRects
    }

    /**
     * Keys carry no index, so a view matched by several classes ends up with a single entry.
     */
    private fun collectRectsByClass(drawView: View, classes: List<Class<*>>): Map<ViewMapKey, Rect> {
        val outRects = mutableMapOf<ViewMapKey, Rect>()
        classes.forEach { clazz ->
            ActivityNames.viewFinder.findViewsByClass(drawView, clazz)
                .filter { it.visibility == View.VISIBLE }
                .forEach { view ->
                    outRects[ViewMapKey(view)] = ActivityNames.getViewRect(view)
                }
        }
        return outRects
    }

    private fun collectWebViewRects(drawView: View, classes: List<Class<*>>): Map<ViewMapKey, Rect> {
        // When WebView itself is blacklisted, whole WebViews are already covered by
        // collectRectsByClass, so no per-area rects are needed.
        val isWebViewExcluded = classes.contains(WebView::class.java)
        if (isWebViewExcluded) return emptyMap()
        val outRects = mutableMapOf<ViewMapKey, Rect>()
        ActivityNames.viewFinder.findViewsByClass(drawView, WebView::class.java)
            .forEach { view ->
                WebViewRects.INSTANCE.measureRects(view as WebView).forEachIndexed { index, rect ->
                    outRects[ViewMapKey(view, index)] = rect
                }
            }
        return outRects
    }

    /**
     * Returns a new bitmap of exactly videoSize, which may stretch the frame if the ratios differ.
     */
    fun scaleFrame(frame: Bitmap, videoSize: VideoSize) =
        Bitmap.createScaledBitmap(frame, videoSize.x, videoSize.y, true)

    /**
     * Example: a 1080x1920 frame (ratio 0.5625) with a 1000x1000 limit takes the height branch,
     * giving 562x1000, which alignment turns into 560x992.
     */
    fun fitVideoSize(maxVideoSize: VideoSize, frame: Bitmap): VideoSize {
        val frameRatio = frame.width.toFloat() / frame.height.toFloat()
        val maxVideoRatio = maxVideoSize.x.toFloat() / maxVideoSize.y.toFloat()
        var fitWidth = maxVideoSize.x
        var fitHeight = maxVideoSize.y

        // Max video size is wider than the frame, so the height limits the size
        if (maxVideoRatio > frameRatio) {
            fitWidth = (maxVideoSize.y * frameRatio).toInt()
        } else {   // Otherwise the width limits the size
            fitHeight = (maxVideoSize.x / frameRatio).toInt()
        }

        return fitWidth.alignedVideoSize(fitHeight)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val maxVideoSize: VideoSize
        get() {
            // Pixel size divided by density times 200; orientation 0 keeps x and y, any other
            // value swaps them. With x 1080 and screenDensityX 400, the width is 540.
            val displaySize = DisplayInfoHolder.getScreenLifecycleHandler()
            val orientation = DeviceMetrics.orientation

            val videoSize: VideoSize =
                if (orientation == 0) {
                    VideoSize(
                        ((displaySize.point!!.x / DeviceMetrics.screenDensityX) * 200f).toInt(),
                        ((displaySize.point!!.y / DeviceMetrics.screenDensityY) * 200f).toInt()
                    )
                } else {
                    VideoSize(
                        ((displaySize.point!!.y / DeviceMetrics.screenDensityY) * 200f).toInt(),
                        ((displaySize.point!!.x / DeviceMetrics.screenDensityX) * 200f).toInt()
                    )
                }

            Logger.debug(TAG, "Max video size: ${videoSize.describe()}")
            return videoSize
        }

    private fun Int.alignedVideoSize(otherSize: Int): VideoSize {
        // Align video size to 16 pixels block
        val width = this
        val height = otherSize
        // Odd values are rounded up before flooring to a multiple of 16, so 15 becomes 16 rather
        // than 0, while 561 becomes 562 and then 560.
        val evenWidth = if (width % 2 == 1) width + 1 else width
        val evenHeight = if (height % 2 == 1) height + 1 else height
        val blockSize = 16
        val alignedWidth = evenWidth - (evenWidth % blockSize)
        val alignedHeight = evenHeight - (evenHeight % blockSize)

        return VideoSize(alignedWidth, alignedHeight)
    }

    private val TAG = VideoSize::class.java.simpleName

    /**
     * A null index marks a whole-view rect and a set index marks one WebView area; data-class
     * equality merges repeats of the same view and index.
     */
    internal data class ViewMapKey(val view: View, val index: Int? = null)
}
