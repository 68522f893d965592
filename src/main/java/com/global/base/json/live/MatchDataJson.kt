/*
 * Match progress payload with image and message lists plus a remaining count that defaults to
 * zero.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchDataJson(
    var img_list: ArrayList<String>?,//图片位置
    var msg_list: ArrayList<String>?,//信息提示
    var remain_cnt:Int=0,//剩余匹配人数
    var msg_matching_list: ArrayList<String>?
)
