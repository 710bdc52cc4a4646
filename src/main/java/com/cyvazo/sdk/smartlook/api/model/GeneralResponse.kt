/*
 * Response with optional error and message text, extending BaseResult.
 */
package com.cyvazo.sdk.smartlook.api.model

internal data class GeneralResponse(val error: String?, val message: String?) : BaseResult()
