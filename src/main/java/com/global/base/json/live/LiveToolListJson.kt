package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * 直播间 所有的工具栏 按钮
 * */
@JsonClass(generateAdapter = true)
data class LiveToolListJson(
    var play_list: ArrayList<LiveToolFunctionJson>?, // 游戏列表
    var activity_list : ArrayList<LiveToolFunctionJson>?,// 活动列表
    var tool_list : ArrayList<LiveToolFunctionJson>?,// 工具栏列表
)
