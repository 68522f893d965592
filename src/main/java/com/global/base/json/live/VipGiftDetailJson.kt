/*
 * Holds the texts, colors and images of a VIP gift popup or a single gift. gifts is a list of this
 * same type, so one popup nests its gifts and every level has the same fields.
 */
package com.global.base.json.live

data class VipGiftDetailJson(
    var popup_icon: String? = null,
    var sub_title: String? = null,
    var char_color: String? = null,
    var background_color: String? = null,
    var gift_background: String? = null,
    var gifts: List<VipGiftDetailJson>? = null,
    var title: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var desc: String? = null,
    var coin_icon: String? = null
)
