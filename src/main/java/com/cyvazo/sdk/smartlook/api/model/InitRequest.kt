/*
 * Init request body serialized by Gson. The caller supplies only the key, vid and optional writer
 * host, and the other fields are filled in at construction.
 */
package com.cyvazo.sdk.smartlook.api.model

import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.util.DeviceMetrics
import com.cyvazo.sdk.smartlook.util.DeviceInfo as MetadataUtil

internal data class InitRequest(
    @SerializedName("key") private val apiKey: String,
    private val vid: String,
    private val writerHost: String?
) {
    private val source = "mobile"
    private val version = MetadataUtil.INSTANCE.sdkVersion
    private val userAgent: String = MetadataUtil.INSTANCE.userAgent
    /**
     * Width and height are read when the request is built and converted to Int.
     */
    private val deviceWidth = DeviceMetrics.width().toInt()
    private val deviceHeight = DeviceMetrics.height().toInt()
}
