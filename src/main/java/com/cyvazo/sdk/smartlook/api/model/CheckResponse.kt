/*
 * Parsed result of the check call. It holds the visitor id, the recording and analytics grants
 * with their writer hosts, the SDK capture options and the consent flags, and it extends
 * BaseResult.
 */
package com.cyvazo.sdk.smartlook.api.model

internal data class CheckResponse(
    val vid: String?,
    val recording: RecordingSettings?,
    val analytics: AnalyticsSettings?,
    val options: SDKOptions,
    val consent: Consent
) : BaseResult() {

    /**
     * This is false when the analytics section is absent, so a missing grant counts as a refusal.
     */
    fun isAnalyticsAllowed() = analytics != null && analytics.ok

    fun isRecordingAllowed() = recording != null && recording.ok

    internal data class RecordingSettings(val ok: Boolean, val writerHost: String)

    internal data class AnalyticsSettings(val ok: Boolean, val writerHost: String)

    internal data class SDKOptions(
        val storeGroup: String,
        val mobileFramerate: Int,
        val mobileTargetHeight: Int,
        val mobileQuality: Float,
        val maxRecordDuration: Int,
        val mobileDataFlag: Boolean
    )

    /**
     * Each flag defaults to false when the constructor omits it.
     */
    internal data class Consent(
        val ip: Boolean = false,
        val api: Boolean = false,
        val forms: Boolean = false
    )
}
