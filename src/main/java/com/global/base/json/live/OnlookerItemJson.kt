/*
 * Holds one onlooker entry decoded from JSON; any field absent from the input takes the default
 * shown here, for example isInvite true.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnlookerItemJson(
    var member: MemberJson? = null,
    var impressions: ArrayList<String>? = null,
    var joined_days: Long? = null,
    var isInvite: Boolean = true,
    var type: Int = 0,
    var broadcast: BroadCastTopicItemJson? = null
)
