/*
 * Holds the set of page addresses the program can open, one nullable string per feature, gathered
 * into a single value object that other code reads field by field. Every property is a mutable
 * nullable String, so any address may be absent and callers must check for null before using one.
 * Nothing here validates, parses or transforms the values; the class only stores what it is given.
 */
package com.global.base.json.live

/**
 * The first 20 parameters, level_url through cp_url, have no default, so every constructor call
 * must supply each of them, even if only as null; every parameter after cp_url defaults to null
 * and may be omitted. Because this is a data class, equals, hashCode, toString, copy and the
 * componentN functions all cover every property, so two instances are equal only when every
 * address matches, and copy(wallet_url = x) returns a new object with the other fields unchanged.
 * The properties are var, so changing one after an instance is used as a map key or set element
 * changes its hashCode.
 */
data class LiveUrlJson(

        var level_url: String?,

        /**
         * 钱包
         */
        var wallet_url: String?,

        /**
         * 充值
         */
        var recharge_url: String?,

        /**
         * 金币
         */
        var chips_url: String?,

        /**
         * 账单
         */
        var bill_url: String?,

        var income_url: String?,
        /**
         * 问题反馈中心
         */
        var report_url: String?,

        /**
         * 反馈中心
         */
        var feedback_url: String?,

        /**
         * 房间功能规则入驻入口h5
         */
        var broadcaster_url: String?,

        /**
         * 转盘地址
         */
        var turntable_url: String?,

        /**
         * 返现详情页
         */
        var cash_back_url: String?,

        /**
         * 房间等级详情页面
         */
        var room_level_url: String?,

        /**
         * 问题反馈中心 new
         */
        var feedback_v2_url: String?,

        /**
         * 房间红包 通用
         */
        var red_packet_url: String?,

        /**
         * 贵族中心
         */
        var aristocracy_url: String?,

        /**
         * 贵族图标说明-1
         */
        var aristocracy_url_level_1: String?,

        /**
         * 贵族图标说明-2
         */
        var aristocracy_url_level_2: String?,

        /**
         * 贵族图标说明-3
         */
        var aristocracy_url_level_3: String?,

        /**
         * 贵族图标说明-4
         */
        var aristocracy_url_level_4: String?,

        /**
         * cp h5
         */
        var cp_url: String?,

        var info_relation_url: String? = null,
        var guessbox_url: String? = null,
        var rocket_url: String? = null,

        /**
         * 火箭动画 mp4
         */
        var rocket1_mp4_url: String? = null,

        var rocket2_mp4_url: String? = null,

        var rocket3_mp4_url: String? = null,

        var user_mission_url: String? = null,

        var recharge_agency_url: String? = null,

        /**
         * 房间内兼职 跳转地址
         */
        var chat_job_url: String? = null,

        /**
         * 家族
         */
        var family_url: String? = null,

        /**
         * 跨房PK
         */
        var cross_room_pk_url: String? = null,

        /**
         * 季度跨房PK入口地址
         */
        var season_room_pk_url: String? = null,

        /**
         * 季度跨房PK连胜规则页面
         */
        var season_winning_streak_url: String? = null,

        /**
         * 季度跨房PK规则页面
         */
        var season_rule_url: String? = null,

        var bd_entry_url: String? = null,

        /**
         * 游戏赛季规则跳转H5
         */
        var game_season_rule_url: String? = null,
        var game_season_rank_url: String? = null,

        var settings_info_url: String? = null,

        /**
         * VIP
         */
        var hiya_vip_url: String? = null,

        /**
         * 勋章
         */
        var agency_medal_url: String? = null,

        /**
         * 魅力值
         */
        var charm_url: String? = null,

        /**
         * 举报通知
         */
        var report_notifications_url: String? = null,

        var hiya_url: String? = null,

        /**
         * 活动广场
         */
        var activity_square_url: String? = null,

        /**
         * 播主操作手册
         */
        var broadcast_manual_url: String? = null,

        /**
         * 搬日期
         */
        var move_date_url: String? = null,

        /**
         * PK歌曲指南
         */
        var pk_song_guide_url: String? = null,

        /**
         * PK玩法规则
         */
        var pk_song_rule_url: String? = null,

        var fill_union_url: String? = null,

        /**
         * 冲冠挑战赛活动规则
         */
        var rush_song_rule_url: String? = null,

        /**
         * 冲冠挑战赛操作指南
         */
        var rush_song_guide_url: String? = null,

        /**
         * facetime人气值
         */
        var facetime_score_url: String? = null,
        /**
         * facetime反馈
         */
        var facetime_feedback_url: String? = null,

        /**
         * 公会中心
         */
        var union_center_url: String? = null,

        /**
         * ra 介绍
         */
        var ra_introduce_url: String? = null,

        /**
         * 勋章墙
         */
        var title_medal_wall_url: String? = null,

        /**
         * 勋章详情
         */
        var title_medal_detail_url: String? = null,

        /**
         * 核心榜单
         */
        var core_rank_url: String? = null,

        /**
         * 活动中心
         */
        var activity_center_url: String? = null
)
