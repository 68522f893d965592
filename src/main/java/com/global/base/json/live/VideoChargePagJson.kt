/*
 * Holds recharge data: an optional product list, coin and ticket counts, and display text.
 */
package com.global.base.json.live

data class VideoChargePagJson (
    var list: List<ProductJson>? = null,
    var coins: Long? = null,
    var tickets: Long? = null,
    var is_recharged: Int? = null,
    var reward_count: Int? = null,
    var title: String? = null,
    var desc: String? = null
)
