/*
 * Holds the weekly card popup values: whether it is day 7, a total and a percent text.
 */
package com.global.base.json.live

data class WeeksCardPopJson(
    var is_day7: Boolean? = null,
    var total: Long? = null,
    var percent: String? = null
)
