package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so a missing key and an explicit JSON null give the same result.
 */
@JsonClass(generateAdapter = true)
data class LiveVipJson(

    // user vip pages
    var vip_homepage_url: String? = null,

    // stealth rights
    var open_stealth_level: Int? = null,

    // prevent follow rights
    var open_anti_follow_level: Int? = null,

    // hide gift history rights
    var open_hide_gift_history_level: Int? = null,

    // live stealth rights
    var open_stealth_room_level: Int? = null,

    // rank stealth rights
    var open_stealth_rank_level: Int? = null,

    // hidden VIP rights
    var open_hide_vip_level: Int? = null
)
