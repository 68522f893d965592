/*
 * Models the JSON a live room returns for a user's gift panel: the gift and backpack lists, the
 * user's balance and level data, the H5 links the panel opens, and status flags such as mute, mic
 * and private-message state. It is one Moshi data class with no logic, and other JSON models fill
 * its nested fields. Every property is a var, so callers can change the decoded values in place.
 */
package com.global.base.json.live

import com.global.base.json.account.AriInfoJson
import com.global.base.json.account.MeTabVipInfoJson
import com.global.base.json.account.MedalJson
import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodDataJson
import com.global.base.json.account.VipInfoJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter at build time and matches each JSON key to the exact snake_case
 * property name. A key missing from the JSON falls back to the constructor default, so coins reads
 * 0 and medal_url reads "". A JSON null for a non-null field such as coins, is_anchor or medal_url
 * makes the generated adapter throw instead. Flags such as is_anchor and self_is_speak_enable are
 * Int codes rather than Booleans, and show_message_status takes 0, 1 or 2.
 */
@JsonClass(generateAdapter = true)
data class GiftUserJson(
    var gifts: ArrayList<GiftDataJson>?,//礼物数据
    var member: MemberJson?,
    var self_is_speak_enable: Int = 0, //自己是否被禁言
    var coins: Long = 0,//余额
    var my_gifts_url: String?,//查看我的礼物跳转H5地址
    var report_url: String?,//举报跳转H5地址
    var mic_room_info: RoomMic?,
    var is_anchor: Int = 0, //是否是主播
    var rich: Long?, //用户等级
    var rich_rank_url: String?,//用户等级排行跳转h5地址
    var charm: Long?,//主播魅力等级
    var charm_rank_url: String?,//主播魅力等级排行跳转h5地址
    var medal_url: String = "",//勋章跳转h5地址
    var role: Int?,  //0:普通用户 10:vip等级用户
    var on_mic: Boolean?,//是否在麦上
    var group_info: GroupInfoJson?,//公会信息
    var dot: Boolean?,  //分享是否显示小红点
    var first_pay: FirstPayStatusJson?,//首充引导礼物状态模型
    var backpack_gift_list: List<GiftJson>? = null, //背包礼物
    var gift_list: List<GiftJson>? = null, //礼物
    var popup: Boolean? = false,
    var title: String? = null,
    var msg: String? = null,
    var family: FamilyBaseInfoJson? = null,
    var game_emoji_prop_list: List<SpecialGiftJson>? = null, //特殊游戏礼物
    var feeling: MoodDataJson? = null, //心情信息
    var banners: List<LiveBannerJson>? = null, //banner数据
    var gift_wall: GiftUserGiftWallJson? = null,
    var gift_wall_schme: String? = null,
    var default_tab: Int? = null,
    var gift_id_banner_map: Map<Long, LiveGiftBannerJson>? = null,//赠送之后礼物区出现banner
    var gift_vip_info: MeTabVipInfoJson? = null,//用于显示Vip进度条
    var vip_info: VipInfoJson? = null,//新用于显示Vip进度条
    var vip_level: Int? = null,
    var blind_critical_hit: Long? = null, //惊喜礼物暴击
    var wear_medal_list: ArrayList<MedalJson>? = null,
    var gift_book_icon: String? = null,//图鉴icon
    var current_medal_num: Long? = null, //礼物收集点亮的图鉴数量
    var total_medal_num: Long? = null, //礼物收集点亮的图鉴总数量
    var sharing_prop_cnt: Long? = null, //正在直播中的用户使用分享道具的总次数
    var gift_ari_info: AriInfoJson? = null,
    var ari_level: Int? = null,
    var lucky_gift_background: String? = null,//幸运礼背景
    var jp_prize_pool: Long? = null,//奖池金额
    var jp_countdown: Long? = null,//直播间内, 奖池倒计时时间戳
    var show_message_status: Int? = 0,//0 默认不显示私信 1=显示谁在对你点赞，2=显示新增关注你的用户数量
    var user_exp: GiftLevelResult? = null,
    var tickets: Double? = null,//用户拥有的免费券数量
    var relation_info: RelationJson? = null,//关系
    var user_friend_status: Int? = null,//是否是好朋友
    var is_can_send_msg: Boolean? = null//是否可以发私信
)
