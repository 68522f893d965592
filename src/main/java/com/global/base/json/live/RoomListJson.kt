package com.global.base.json.live

import java.util.ArrayList

/**
 * The last six properties have defaults, so constructor calls may omit them.
 */
data class RoomListJson(
    var list: ArrayList<RoomJson>?,
    var rec_list: ArrayList<RoomJson>?,
    var offset: String,
    var more: Int,
    var tips: String,
    var banner_info: LiveRankDataJson?,
    var notification_count: Long? = null,
    var broadcast_list: ArrayList<BroadCastTopicItemJson>? = null,
    var rank_banner_list: ArrayList<RankItemJson>? = null,
    var own: RoomJson? = null,
    var total: Long? = null,
    var my_room: RoomJson? = null
)
