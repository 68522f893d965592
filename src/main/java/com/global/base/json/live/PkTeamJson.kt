/*
 * Holds one side of a PK match (win flag, battery level, total score and ranked user entries), all
 * defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkTeamJson(
    /**
     * 胜利队伍
     */
    var is_win: Boolean? = null,
    /**
     * 电量
     */
    var battery_level: Int? = null,
    /**
     * 总分数
     */
    var total_score: Long? = null,
    /**
     * 连麦用户信息
     */
    var user_rank_list: ArrayList<PkTeamItemJson>? = null,
)
