package com.cyvazo.sdk.smartlook.util

import android.content.res.Configuration
import android.util.DisplayMetrics
import com.cyvazo.sdk.smartlook.SdkSettings

// The device screen as the app's resources describe it.
object DeviceMetrics {

    /**
     * The metrics are read again on every access, so they follow configuration changes. Before
     * setup there is no application, and `!!` throws.
     */
    private val displayMetrics: DisplayMetrics
        get() = SdkSettings.INSTANCE.application!!.resources.displayMetrics

    // 0 in portrait, 1 in landscape (as the orientation events store them)
    @JvmStatic
    val orientation: Int
        get() = if (SdkSettings.INSTANCE.application!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0

    // Physical pixels per inch
    @JvmStatic
    val screenDensityX: Float
        get() = displayMetrics.xdpi

    @JvmStatic
    val screenDensityY: Float
        get() = displayMetrics.ydpi

    // Screen width and height in dp
    @JvmStatic
    fun width(): Float = displayMetrics.widthPixels / displayMetrics.density

    @JvmStatic
    fun height(): Float = displayMetrics.heightPixels / displayMetrics.density

    // Screen diagonal in pixels
    @JvmStatic
    fun getScreenSize(): Float =
        Math.hypot(displayMetrics.widthPixels.toDouble(), displayMetrics.heightPixels.toDouble()).toFloat()

    @JvmStatic
    fun getDensity(): Float = displayMetrics.density
}
