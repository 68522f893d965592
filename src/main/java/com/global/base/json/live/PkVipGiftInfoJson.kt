/*
 * Holds a VIP gift entry's texts, icon, count and lock flag, all nullable except isShow, which
 * starts false.
 */
package com.global.base.json.live

data class PkVipGiftInfoJson(
    var name: String? = null,
    var icon: String? = null,
    var title: String? = null,
    var content: String? = null,
    var count: Int? = null,
    var lock: Boolean? = null,
    var isShow: Boolean = false
)
