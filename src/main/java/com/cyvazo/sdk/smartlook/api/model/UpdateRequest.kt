/*
 * Holds vid, sid and referer data; Gson writes the referer fields under the keys referer and
 * referer_source.
 */
package com.cyvazo.sdk.smartlook.api.model

import com.google.gson.annotations.SerializedName

data class UpdateRequest(
        var vid: String,
        var sid: String,
        @SerializedName("referer") var refererValue: String?,
        @SerializedName("referer_source") var refererSource: String?
)
