/*
 * Holds a rocket payload decoded by Moshi, including its level and reward list.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so absent keys stay null.
 */
@JsonClass(generateAdapter = true)
data class HabiRocketJson(
 var url: String? = null,
 var audio_url: String? = null,
 var name: String? = null,
 var avatar: String? = null,
 var mid: Long? = null,
 var rocket_level: Int? = null,
 var reward_list: ArrayList<RocketRewardJson>? = null
)
