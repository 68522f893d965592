/*
 * Holds a nullable list of benefit items and a separate nullable first-recharge page item.
 */
package com.global.base.json.live

data class LiveBenefitJson(
    var list: ArrayList<LiveBenefitItemJson>? = null,
    var first_recharge_page: LiveBenefitItemJson? = null
)
