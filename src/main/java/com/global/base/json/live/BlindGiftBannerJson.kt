/*
 * Holds a nullable gift list, jump link string and hit list, each defaulting to null.
 */
package com.global.base.json.live

data class BlindGiftBannerJson(
    var gift_list: java.util.ArrayList<GiftJson>? = null,
    var jump_url: String? = null,
    var hit_gifts: java.util.ArrayList<Int>? = null
)
