/*
 * A style number defaulting to 0 and a nullable com_nums, read by Moshi.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MissionMsgJson(
    var style: Int = 0,
    var com_nums: Int?
)
