/*
 * Moshi model pairing a nullable gift id with a nullable list of gifts.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlindOpenGiftJson(
    var gift_id: Long?,
    var gift_list: ArrayList<GiftJson>?,
)
