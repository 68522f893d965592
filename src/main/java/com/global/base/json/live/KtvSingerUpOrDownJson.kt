package com.global.base.json.live

import com.squareup.moshi.JsonClass

/** 主播上下麦 */
@JsonClass(generateAdapter = true)
data class KtvSingerUpOrDownJson (

    /** 类型 */
    var type:Int?=null,

    /** icon信息 */
    var icon:String?=null,

    /** previous_icon信息 */
    var previous_icon:String?=null,

    /** 语音提示 */
    var sound:String?=null,

    /** 提示信息 */
    var text:String?=null,

    /** 动图 */
    var lottie_url:String?=null,

    /** 奖励数据 */
    var reward_list:List<KtvRewardJson>?=null,
)
