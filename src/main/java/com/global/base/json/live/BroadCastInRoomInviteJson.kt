/*
 * Carries an invitation's member, impressions, title, background image, room id, joined days and
 * friend_from text, all nullable; Moshi generates its adapter.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BroadCastInRoomInviteJson(
    var member: MemberJson? = null,
    var impressions: ArrayList<String>? = null,
    var title: String? = null,
    var bg_img: String? = null,
    var room_id: Long? = null,
    var joined_days: Int? = null,
    var friend_from: String? = null
)
