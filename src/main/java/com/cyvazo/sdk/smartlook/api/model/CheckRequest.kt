/*
 * Request body for the check call, serialized by Gson. The caller supplies the key and
 * identifiers, and the fields in the class body add device metadata when the request is built.
 */
package com.cyvazo.sdk.smartlook.api.model

import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.util.DeviceInfo as MetadataUtil

internal data class CheckRequest(
    @SerializedName("key") private val apiKey: String,
    private val vid: String?,
    private val uid: String?,
    @SerializedName("user_props") private val userProps: String?
) {
    @SerializedName("props")
    private var userMetadata = DeviceInfo()

    /**
     * This is read once at construction, so each request carries the user agent as it was then.
     */
    private var userAgent = MetadataUtil.INSTANCE.userAgent

    private val source = "mobile"
}
