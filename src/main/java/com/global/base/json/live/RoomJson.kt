/*
 * Holds one live room's state as Moshi decodes it from JSON: host member, mic seats, PK, game,
 * background and password settings, plus a nested pk_room_info that is itself a RoomJson for the
 * opposing room. Every property is mutable and has a default, so partial payloads still produce a
 * complete object. Identity is narrowed to room_id alone: equals and hashCode ignore every other
 * field, while the data-class toString, copy and componentN functions still cover all constructor
 * properties.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

/**
 * Moshi's codegen builds a JsonAdapter for this class, so JSON keys match the property names
 * exactly as written (mostly snake_case), and any key absent from the payload leaves that property
 * at its Kotlin default.
 */
@JsonClass(generateAdapter = true)
data class RoomJson(
    var room_id: Long = 0,
    var mid: Long = 0,
    var ct: Long = 0,
    var ut: Long = 0,
    var type: Int = 0,                // 1视频 2音频
    var status: Int = 0,              // 主播状态  ：0 正常直播 1 临时休息
    var title: String? = null,
    var cover: String? = null,
    var cover_id: Long = 0L,
    var income: Long = 0L,
    var member_cnt: Long = 0,
    var theme_list: MutableList<LiveTagJson>? = null,
    var character_setting: ArrayList<LiveTagJson>? = null,
    var member: MemberJson? = null,
    var heat: Int = 0,
    var live_on: Int = 0,
    var channel_items: MutableList<ChannelJson>? = null,
    var welcome_msg: String? = null,     // 欢迎语
    var attention_msg: String? = null,   // 提醒互动
    var support_sei: Int? = 0,         // 是否开放sei（是否可用）
    var dataType: Int? = 0,            // 用于默认值区分
    var liveRankDataJson: LiveRankDataJson? = null,   // 大类
    var tag_url: String? = null,          // 房间标签图标
    var flag: FlagJson? = null,

    var turntable_status: Int = 0,      //0没有转盘入口;1有转盘入口
    var gaming_game_id: Int = 0,        //正在进行的游戏:0-没有游戏;1-轮盘;2-排排坐
    var gaming_game_status: Int = 0,   //游戏状态
    var show_id: Long? = null,
    var mark_info: MarkInfoJson? = null,
    var group_info: GroupInfoJson? = null,
    var ticket: Long? = null,             // 室内卡倒数时间
    var scoreboard_status: Int? = null,     // 1=在线中、2=已结束
    var show_box_icon: Int? = null,         // 是否更换礼物按钮图标:1=换天使礼物盒图标,2=换天使图标,3=换PK天使礼物盒图标
    var room_exp: RoomExpInfoJson? = null,
    var has_password: Boolean? = null,
    var password: String? = null,
    var up_mic_status: Int? = null,
    var update_password_level: Int? = null,
    var vip_bg_cover_level: Int? = null, //vip最小等级，=30表示set特权，<30表示vip会员特权

    var special_icon: String? = null,   // 房间特殊标识（高级或者豪华）
    var bg_cover_info: BgCoverJson? = null,    //自定义背景信息(兼容字段)

    var red_packet_status: Int? = 0,  // 房间红包状态:1-有入口 2-无入口
    var cover_frame: String? = null,  //第一个封面
    var cover_frame_1: String? = null,  //第二个封面
    var cover_frame_bg: String? = null,  //背景框
    var update_pwd_et: Long? = null,  //房间密码倒计时时间戳，0-密码倒计时未完成
    var custom_bg_et: Long? = null,   //自定义背景
    var custom_bg_cover: String? = null,   //自定义背景图
    var custom_bg_cover_id: Long? = null,   //自定义背景id
    var custom_bg_expires_in: Long? = null,   //自定义背景倒计时
    var enable_custom_bg_cover: Boolean? = null,   //自定义背景开
    var room_history_msg: Int? = null,   //1=历史消息入口
    var mic_count: ArrayList<Int>? = null,  //麦位信息[0,1,0] 0麦位关闭 1麦位开启
    var broadcast_id: Long? = null,   //房间公告ID
    var rocket_status:Int? = null,   // 1=有火箭，2=无火箭
    var pool_no: Long? = null,   // 奖池编号
    var ext: Any? = null,
    var pk_info: PkInfoJson? = null,   //pk
    var pk_status:Int? = null,  // 1=在线PK次数，2=在线PK时间，3=未在线
    var song_in_room_pk_status: Int? = null,  // 点歌PK,独立判断开关，0-无点歌PK功能 1-点歌PK已开启
    var pk_room_info: RoomJson? = null,   //pk房间数据
    var style: Int? = null, // 背景选择
    var pk_score: Long? = null, // 主播PK分数
    var pk_id: Long? = null, // pk_id
    var is_family_pk_room:Boolean? = null, //家族PK房间
    var game_tag: String? = null,
    var ludo_info: LudoInfoJson? = null,
    var room_members: ArrayList<MemberJson>? = null,   //3人组队信息
    var mic_list: ArrayList<MicJson>? = null,    // 麦位信息
    var empty_mic_count: Int? = null,
    var song_name: String? = null,      // 房间点歌名字：“无”，“xxx”
    var room_desc: String? = null,
    var isFeedback: Boolean? = null,
    var att_list: ArrayList<MemberJson>? = null,      // 主播关注列表
    var feed_game_info: FeedGameInfoJson? = null,   // 自投游戏信息
    var follow_info: FollowMemberJson? = null,
    var new_show_id: String? = null,
    var mode_id: Long = 0,
    var theme_type: Long? = null,    // 1:直播PK + 2:家族PK主题
    var show_welcome_tag: Boolean? = null,    // 是否展示自定义欢迎语
    var max_mic_cnt: Int? = 0,  // 最大的麦位数 根据此变量变化 改变UI
    var medals: ArrayList<LiveMedalJson>? = null, // 勋章列表
    var online_avatar_list: ArrayList<String>? = null, //在线观众头像
    var host_name: String? = null,    //直播间用户长昵称
    var pk_new_info: PkNewJson? = null,     // 新PK信息
    var is_pk_room: Boolean? = null, //直播pk房间
    var game_icon: String? = null,
    var rocket_icon: String? = null,
    var spectator_topic_status: Int? = null,
) {
    // Replaces the data-class equality over all fields, so two snapshots of one room count as the
    // same object even when their state differs. For example, RoomJson(room_id = 5, title = "a")
    // equals RoomJson(room_id = 5, title = "b").
    override fun equals(other: Any?): Boolean {
        // RoomJson is a final data class, so this type check cannot match a subclass with
        // different equality rules.
        if (other !is RoomJson) return false
        // Every instance that keeps the default room_id of 0 equals every other such instance,
        // whatever its content.
        return this.room_id == other.room_id
    }

    // Uses the same single field as equals, so equal rooms always hash alike. Because room_id is a
    // var, it must not change while the object is stored in a hash-based set or map.
    override fun hashCode(): Int {
        return room_id.hashCode()
    }
}
