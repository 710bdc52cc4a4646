/*
 * Mutable data holder for sid, rid and playUrl, extending BaseResult.
 */
package com.cyvazo.sdk.smartlook.api.model

data class InitResponse(
    var sid: String?,
    var rid: String?,
    var playUrl: String?
) : BaseResult()
