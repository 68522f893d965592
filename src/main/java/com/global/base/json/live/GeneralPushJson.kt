/*
 * Payload for a general push display: images, texts, colors, a jump scheme, a display duration and
 * a nested GeneralPushDataJson. Every property is nullable and defaults to null, so a missing JSON
 * key leaves its property null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass
import java.util.ArrayList

/**
 * Moshi code generation builds the JSON adapter for this class.
 */
@JsonClass(generateAdapter = true)
data class GeneralPushJson(
    // 飘带背景图
    var ribbon_bg: String? = null,
    // 头像背景图列表
    var avatar_bg_list: ArrayList<String>? = null,
    // 头像图片列表
    var avatar_list: ArrayList<String>? = null,
    // 主题文案
    var topic_mes: String? = null,
    //渐变色
    var gradual_color: ArrayList<String>? = null,
    //中央文案
    var center_mes: String? = null,
    //详情通知信息
    var detail_mes: String? = null,
    //加粗显示的文字列表
    var bold_list: ArrayList<String>? = null,
    //礼物图标
    var gift_icon: String? = null,
    //礼物顶部文案
    var gift_top_mes: String? = null,
    //礼物背景
    var gift_bg: String? = null,
    //礼物侧面icon
    var gift_left_icon: String? = null,
    //礼物通知侧边文字
    var gift_right_mes: String? = null,
    //点击跳转的scheme
    var jump_scheme: String? = null,
    //需要展示的时长
    var show_time: Long? = null,
    //通用数据
    var data: GeneralPushDataJson? = null
)
