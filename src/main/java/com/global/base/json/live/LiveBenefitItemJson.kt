package com.global.base.json.live

/**
 * Plain holder for a benefit item's nullable name, url and from strings.
 */
data class LiveBenefitItemJson(
    var name: String?,
    var url: String?,
    var from: String?
)
