/*
 * Plain holder for a member list with paging fields (String offset, Int more), counts, tips and an
 * optional ranking.
 */
package com.global.base.json.live

data class RoomMicListJson(
    var list: List<MemberDataJson>?,
    /**申請上麥數量*/
    var mic_apply_cnt: Int,

    /**下一頁的offset*/
    var offset: String,
    /**是否還有下一頁*/
    var more: Int,
    /**提示語*/
    var tips: String,
    /**申請上麥狀態*/
    var is_apply: Int,

    /**
     * 排名
     */
    var ranking: Int?
)
