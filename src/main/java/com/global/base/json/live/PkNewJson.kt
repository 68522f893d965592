/*
 * Holds PK state for Moshi's generated adapter; every property is nullable and defaults to null,
 * so missing keys stay null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class PkNewJson(
        var pk_status:Int?=null,//	竞技状态
        var pk_time:Long?=null,
        var countdown:Long?=null,
        var close_mid:Long?=null,
        var prepare_send_mid:Long?=null,
        var start_send_mid:Long?=null,
        var seat_list:ArrayList<PkSeatJson>?=null,//	麦位数据
        var team_list:Map<Int,PkTeamJson>?=null,
)
