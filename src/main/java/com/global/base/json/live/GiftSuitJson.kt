/*
 * Describes a gift suit: its level, max_level, lvmax, count and upgrade_count, its reward and gift
 * lists, and a set of image and link strings. Every field is nullable with a null default, so
 * nothing has to be passed when building one.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftSuitJson(
    var suit_id: Long? = null,
    var name: String? = null,
    var level: Int? = null,
    var max_level: Int? = null,
    var lvmax: Boolean? = null,
    var count: Int? = null,
    var upgrade_count: Int? = null,
    var reward_list: List<GiftSuitRewardJson>? = null,
    var gift_list: List<GiftSuitGiftInfoJson>? = null,
    var naming_avatar: String? = null,
    var jump_url: String? = null,
    var corner1: String? = null,
    var corner2: String? = null,
    var corner3: String? = null,
    var corner4: String? = null,
    var frame1: String? = null,
    var frame2: String? = null,
    var bg_url: String? = null,
    var jump_img: String? = null,
    var profile_jump_url: String? = null
)
