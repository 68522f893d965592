/*
 * Bundles a member, its family role and a FamilyMedalJson with a RoomJson and the members in that
 * room.
 */
package com.global.base.json.family

import com.global.base.json.account.MemberJson
import com.global.base.json.live.RoomJson

data class FamilHomeItemJson(
    var family_role: Int? = null,
    var member: MemberJson? = null,
    var medal: FamilyMedalJson? = null,
    var room_info: RoomJson? = null,
    var room_members: List<MemberJson>? = null
)
