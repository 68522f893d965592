/*
 * Bundles MissionMidJson entries with say-hi, unread, no-reply, level and income fields; mids
 * defaults to an empty list, the flags to false and the rest to null.
 */
package com.global.base.json.live

data class MissionMidDataJson(
    var mids: ArrayList<MissionMidJson>? = ArrayList(),
    var say_hi:Boolean?=false,
    var is_sayhi:Boolean? = false,
    var unread_cnt:Int? = null,
    var sayhi_popup_switch:Boolean? = false,
    var no_reply_cnt:Long? = null,
    var no_reply_avatars:ArrayList<String>? = null,
    var no_reply_mids: ArrayList<Long>? = null,
    var no_reply_time:Long?=null,
    var level:Long? = null,
    var daily_income:Long?=null
)
