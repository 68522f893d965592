/*
 * Holds the relative paths of the live-room, game-matching and activity endpoints as compile-time
 * string constants. LiveService names each constant in one @POST annotation, and BaseLiveApi
 * reaches these endpoints only through LiveService. Editing a value here therefore redirects the
 * matching request without touching either caller.
 */
package com.global.base.home.api

/**
 * Every member must stay const val, because Kotlin annotation arguments have to be compile-time
 * constants. A plain val or a computed value would stop LiveService from compiling. Each constant
 * shares its name with the single LiveService method that uses it, so a new endpoint needs a
 * constant here plus a method there.
 */
object LiveServer {

    /**
     * 直播主页接口
     */
    const val liveRoomHomepage = "/live/room/homepage"

    /**
     * 获取匹配的房间
     */
    const val liveRoomGetMatchingRoom = "/live/room/get_matching_room_id"

    /**
     * 快速匹配接口
     */
    const val quickMatch = "/gamestore/ludo/quick_match_v2"

    /**
     * 快速匹配接口，domino
     */
    const val dominoQuickMatch = "/gamestore/domino/quick_match"

    /**
     * 排位匹配接口
     */
    const val rankMatch = "/gamestore/ludo/ranking_match"

    /**
     * 上报玩家在线信号
     */
    const val rankHearbeat = "/gamestore/common/rank_match_heartbeat"

    /**
     * 确认收到消息
     */
    const val receiveConfirm = "/gamestore/common/receive_msg_confirm"

    /**
     * 退出匹配
     */
    const val rankQuite = "/gamestore/ludo/ranking_quit"

    /**
     * 新赛季信息
     */
    const val newSeasonInfo = "/gamestore/common/new_season_info"

    /**
     * 新用户引导配置
     */
    const val liveGiftGuide = "/live/activity/natural_new_user_guide"

    /**
     * 获取新用户游戏浮标配置
     */
    const val liveFplayPop = "/live/game/get_newer_fplay_pop"

    /**
     * 展示新用户游戏浮标
     */
    const val liveShowFplayPop = "/live/game/show_newer_fplay_pop"

    /**
     * 搜索房间
     */
    const val liveSearch = "/live/room/search_by_id"

    /**
     * 聊天 tab 推荐房间列表
     */
    const val chatTabRecList = "/live/misc/chat_tab_rec_list"

    /**
     * 加入家族
     */
    const val join = "/live/family/join"

    /**
     * 游戏 tab 房间列表
     */
    const val gameList = "/live/room/game_room_list"

    /**
     * 关注房间列表
     */
    const val followList = "/live/room/follow_list"

    /**
     * 启动页
     */
    const val liveSplash = "/live/splash/get_splash_list"

    /**
     * 直播列表
     * /live/room/list_v2
     */
    const val roomList = "/live/room/list_v2"

    /**
     * 获取直播接口配置
     */
    const val roomConfig = "/live/room/config"

    /**
     * 贵族信息
     */
    const val liveAristocracyInfo = "/live/aristocracy/info"

    /**
     * 领取任务活动第一次奖励
     */
    const val liveMissionReward = "/live/activity/user_mission_acti_first_reward"

    /**
     * 领取任务活动第二次奖励
     */
    const val liveMissionSecondReward = "/live/activity/user_mission_acti_second_reward"

    /**
     * 查询用户任务活动情况
     */
    const val liveMissionActi = "/live/activity/user_mission_acti"

    /**
     * 角标 banner 列表
     */
    const val cornerBannerList = "/live/room/corner_banner_list"

    /**
     * 提示用户更改国家
     */
    const val remindChangeCountry = "/live/account/remind_change_country"

    /**
     * 备注打分理由
     */
    const val market_remark_options = "/live/misc/market_remark_options"

    /**
     * 新用户进房指引
     */
    const val new_user_join_room_guide = "/live/room/new_user_join_room_guide"


    /**
     * 请求主播聊天 banner
     */
    const val anchor_puttask_get_entrance_data =
        "/live/activity/anchor_puttask_get_entrance_data"

    /**
     * 游戏广播
     */
    const val get_broadcast_list =
        "live/game/get_broadcast_list"


}
