/*
 * Mutable data holder for the live page's banner and popup settings. Several banner slots each
 * hold a BannerItemJson, next to first-pay popup values, mission counts, rocket info and the
 * luck-play entry. Fields without defaults must be passed on construction, while the trailing
 * optional ones default to null or false.
 */
package com.global.base.json.live

/**
 * Equality and copy() cover every constructor field, including the nested banner slot objects.
 */
data class BannerDataJson(
    var banners1: BannerItemJson?,
    var banners4: BannerItemJson?,
    var banners_v2_1: BannerItemJson?,
    var banners_v2_2: BannerItemJson?,
    var banners_v2_3: BannerItemJson?,
    var banners_v2_4: BannerItemJson?,
    var first_pay: Int,                       //首续弹窗默认是否弹出
    var first_pay_img: String?,                      //首续弹窗图片
    var global_banners: BannerItemJson?,      // 全站banner
    var user_mission_acti: Int,
    var user_mission_com_nums: Int?,          // 任务完成数量
    var rocket_info: RocketJson? = null,      //火箭消息
    var user_mission: ActivityEnterJson? = null,
    var user_luck_play: Boolean? = null,        // 是否开启幸运玩法入口，true:开启 false:不开启
    var user_luck_play_url: String? = null,        // 幸运玩法入口 图片地址
    var user_luck_play_scheme: String? = null,                    //幸运玩法入口  scheme
    var is_right_pack_popup: Boolean? = false,
    var is_first_recharge_pop: Boolean? = false
)
