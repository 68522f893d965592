/*
 * Pairs a list of Long ids with two Long-keyed maps, one to SpecialIdentifyJson lists and one to
 * ChatRoomIdJson values; all three default to null.
 */
package com.global.live.json

import com.global.base.json.account.ChatRoomIdJson
import com.global.base.json.account.SpecialIdentifyJson

import java.util.ArrayList

data class OnlineMemberJson(
    var online_mids: ArrayList<Long>? = null,
    var special_identity_map: Map<Long, ArrayList<SpecialIdentifyJson>>? = null,

    var room_map: Map<Long, ChatRoomIdJson>? = null
)
