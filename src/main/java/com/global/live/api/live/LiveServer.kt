/*
 * Collects server endpoint paths for the live-room features as compile-time String constants. They
 * are grouped loosely by the segment after /live/: room, gift, pay, privilege, activity, pk, misc
 * and aristocracy, plus a separate /push/ group. The object holds no state or logic; callers use
 * these strings wherever a path is needed. Because they are const val, they can also serve as
 * annotation arguments such as Retrofit's @POST. Several features keep a later variant beside the
 * first, such as a _v2 path next to the original.
 */
package com.global.live.api.live

/**
 * The object has only const val members, so uses are inlined at compile time and nothing here is
 * read at runtime.
 */
object LiveServer {

    //--------------------------------------------------新版房间---------------------------------------------------
    /**
     * 上麦
     */
    const val roomUpMic = "/live/room/up_mic"

    /**
     * 下麦
     */
    const val roomDownMic = "/live/room/down_mic"

    /**
     * 判断当前是否能join房间用户
     */
    const val liveUserInfo = "/live/room/user_info"

    /**
     * 获取当前房间下线随机推荐房间
     */
    const val getRecommendOnQuitV3 = "/live/room/get_recommend_on_quit_v3"

    /**
     * 刷新直播间红点
     */
    const val readNotificationRedDot = "/live/misc/read_notification_red_dot"

    /**
     * 粉丝团邀请进去
     */
    const val inviteJoinGroup = "/live/room/invite_join_group"

    /**
     * 更新直播间公告
     */
    const val publishBroadcast = "/live/room/publish_broadcast"

    /**
     * 开关计分状态
     */
    const val updateScoreboardStatus = "/live/room/update_scoreboard_status"

    /**
     * 邀请用户上麦
     */
    const val liveInviteMic = "/live/room/invite_mic"

    /**
     * 封禁直播间麦位
     */
    const val liveBlockMic = "/live/room/block_mic"

    /**
     * 强制上麦
     */
    const val liveForceUpMic = "/live/room/force_up_mic"

    /**
     * 加入房间
     */
    const val liveJoin = "/live/room/join"

    /**
     * 获取group成员
     */
    const val liveGroupMemberList = "/live/room/group_member_list"

    /**
     * 加入群
     */
    const val liveJoinGroup = "/live/room/join_group"

    /**
     * 退出群
     */
    const val liveQuitGroup = "/live/room/quit_group"


    /*
     * 更新粉丝团管理员
     */
    const val liveUpdateGroupManager = "/live/room/update_group_manager"
    /**
     * Looks up a fan-group member by mid. It sits with the other group paths, such as
     * liveUpdateGroupManager and liveKickGroup.
     */
    const val liveGroupSearch = "/live/room/get_group_member_with_mid"

    /**
     * 踢出粉丝团
     */
    const val liveKickGroup = "/live/room/kick_group"

    /**
     * 更新直播间麦位状态
     */
    const val roomUpdateMic = "/live/room/update_mic_apply"


    /**
     * 获取文明用语列表所
     */
    const val commonWord = "/live/misc/common_words"

    /**
     * 新房间创建接口
     */
    const val roomStartConfig = "/live/room/start_config"

    /**
     *更新房间信息
     */
    const val roomUpdate = "/live/room/update_room_info_by_anchor"

    /**
     * 申请上麦列表
     */
    const val roomMiclist = "/live/room/apply_mic_list"


    /**
     * 申请上麦
     */
    const val roomApplyMic = "/live/room/apply_mic"

    /**
     * 退出房间
     */
    const val liveQuit = "/live/room/quit"
    /**
     * Gift catalogue under /live/gift/, the same segment as liveGiftReceived and sendGift below.
     */
    const val giftList = "/live/gift/get_gifts_list"
    /**
     * Room sharing. sharingProp further down is a separate room path.
     */
    const val shareRoom = "/live/room/share_room"

    /**
     * 收礼接口
     */
    const val liveGiftReceived = "live/gift/get_received_gifts"

    /**
     * 送礼接口
     */
    const val sendGift = "/live/gift/send_gift"

    /**
     * 关注
     */
    const val liveAddAtts = "/live/attention/add_mids"

    /**
     * 关闭新用户推荐
     */
    const val liveNewRecClose = "/live/activity/rec_atts_never_popup"
    /**
     * Pairs with liveNewRecClose above. Both concern the new-user follow recommendation: this path
     * fetches under natural_new_user_rec_atts, and that one posts to rec_atts_never_popup.
     */
    const val liveNewRec = "/live/activity/natural_new_user_rec_atts"

    /**
     * 快捷群发列表
     */
    const val quickMsgList = "/live/misc/quick_msg_list"

    /**
     * 上报直播A/B测试
     */
    const val liveAB = "/live/misc/ab_ctl_v2"

    /**
     * API: 接受私信
     */
    const val ImStranger = "/live/misc/im_stranger"

    /**
     * 新充值状态
     */
    const val liveNewCharge = "/live/activity/new_recharge_info"
    /**
     * Second version of liveNewCharge, defined alongside the first under /live/activity/.
     */
    const val liveNewChargeV2 = "/live/activity/new_recharge_info_v2"

    /**
     * General product list under /live/pay/. The facetime product list below has its own path in
     * the same segment.
     */
    const val liveProductList = "/live/pay/get_products_list"
    const val liveGetFacetimeProductsList = "/live/pay/get_facetime_products_list"

    /**
     * 提交订单（创单）
     */
    const val liveCreateOrder = "/live/pay/create_order"

    /**
     * 确认订单
     */
    const val liveOrderConfirm = "/live/pay/order_confirm"

    /**
     * 验证google 订单
     */
    const val liveOrderVerify = "/live/pay/google_verify"

    /**
     * 超管
     */
    const val setting = "/live/vip/setting"

    /**
     * 赠送皮肤和载具
     */
    const val privilegeEquipSend = "/live/privilege/equip_send"

    /**
     * 购买皮肤和载具
     */
    const val liveEquipBuy = "/live/privilege/equip_buy"

    /**
     * 催购座驾、贵族
     */
    const val liveShopUrge = "/live/privilege/urge"

    /**
     * 请求皮肤和载具配置表
     */
    const val liveShopList = "/live/privilege/get_equip_list"

    /**
     * 处理日常任务状态栏变化，关闭图标的同时将任务状态
     */
    const val liveTaskEnter = "/live/activity/chat_mission_entrance"

    /**
     * 任务入口多任务管理接口
     */
    const val liveMissionSessionV2 = "/live/activity/chat_mission_sessions"

    /**
     * 领取抽奖券，包括日常群聊，聊天等
     */
    const val liveTaskReward = "/live/activity/chat_mission_reward"

    /**
     * 领取抽奖券相关任务详情：领取抽奖券，日常任务弹窗
     */
    const val liveChatMission = "/live/activity/chat_mission_detail"

    /**
     * 领取关注当前用户，关注当前用户可领取宝箱mid集合
     */
    const val liveTaskMids = "/live/activity/chat_mission_coins_mids"

    /**
     * 获取APP检测内容
     */
    const val liveGetAppDetect = "/live/config/get_app_detect"

    /**
     * 全局点击举报接口
     */
    const val url_report = "https://$$/hybrid/newLive/report"

    /**
     * 上报直播转存内容
     */
    const val liveReportAppDetect = "/live/config/report_app_detect"
    /**
     * Red packet paths for the homepage and for sending, both under /live/room/.
     */
    const val liveRedHomePage = "/live/room/red_packet_homepage"
    const val liveSendRedPacket = "/live/room/send_red_packet"
    /**
     * Room mode and mic-setting changes are separate paths even though both alter room settings.
     */
    const val roomChangeMod = "/live/room/change_mod"
    const val roomChangeVoice = "/live/room/change_mic_setting"
    /**
     * Room detail and the per-user heartbeat are both room-scoped.
     */
    const val roomDetail = "/live/room/detail"
    const val roomUserHeartBeat = "/live/room/user_heartbeat"
    /**
     * The three dmk paths cover clearing, history and a dmk game within a room.
     */
    const val liveDmkClear = "/live/room/dmk_clear"
    const val liveDmkHistory = "/live/room/dmk_history"
    const val liveDmkGame = "/live/room/dmk_game"

    /**
     * Weekly card paths: info, sign-in, and whether buying is allowed.
     */
    const val weeksCardInfo = "/live/activity/weeks_card_info"
    const val weeksCardSignIn = "live/activity/weeks_card_sign_in"
    const val weeksCardAllowedBuy = "/live/activity/weeks_card_allowed_buy"

    const val getBroadcastTopic = "/live/room/get_broadcast_topic"


    const val partyActivityHandle = "/live/activity/party_activity_handle"

    /**
     * Recharge paths. firstRechargeAllowedBuy follows the same allowed_buy naming as
     * weeksCardAllowedBuy.
     */
    const val firstRechargeAllowedBuy = "/live/activity/first_recharge_allowed_buy"
    const val getRechargeGiftInfo = "/live/activity/get_recharge_gift_info"
    const val sharingProp = "/live/room/sharing_prop"
    const val getUserTitleMedals = "/live/privilege/get_user_title_medals"

    const val getOnlookersAvatar = "/live/room/get_onlookers_avatar"

    /**
     * Most PK-named constants from here on map to /live/pk/ paths. pkStartPk is the one PK-named
     * path under /live/room/.
     */
    const val pkRank = "/live/pk/rank"

    const val pkRankInfo = "/live/pk/qualifying_info"

    const val pkRankReward = "/live/pk/rank_reward_info"


    /**
     * Invite flow. invitePK posts to invite, invitePKList to invite_list, and reportPKInvite to
     * invite_handle.
     */
    const val invitePK = "/live/pk/invite"


    const val invitePKList = "/live/pk/invite_list"

    /**
     * startRandomPK and requestPK target /live/pk/start and /live/pk/apply_start respectively.
     * pkReplyAd below goes to apply_action.
     */
    const val startRandomPK = "/live/pk/start"

    const val requestPK = "/live/pk/apply_start"

    const val reportPKInvite = "/live/pk/invite_handle"

    const val updateOkSetting = "/live/pk/update_setting"


    const val pkPrivilegeTab = "/live/pk/privilege_tab"

    const val pkStartPk = "/live/room/start_pk"

    /**
     * Room type paths cover listing types, the join list and rejecting a type application.
     * applyChangeType further down posts the application itself.
     */
    const val getRoomTypes = "/live/room/get_room_types"

    const val joinRoomList = "/live/room/join_room_list"
    const val rejectTypeApply = "/live/room/reject_type_apply"

    /**
     * Post-match PK paths: sharing the result, reward and boost.
     */
    const val pkShareResult = "/live/pk/share_result"

    const val pkReward = "/live/pk/reward"

    const val pkBoost = "/live/pk/boost"

    const val pkReplyAd = "/live/pk/apply_action"

    /**
     * Beckoning match paths. Start and stop are joined below by helper, icon mids and
     * getBeckoningConfig, all under /live/misc/.
     */
    const val startBeckoning = "/live/misc/start_beckoning_match"

    const val stopBeckoning = "/live/misc/stop_beckoning_match"
    const val beckoningHelper = "/live/misc/beckoning_helper"
    const val beckoningMids = "/live/misc/beckoning_icon_mids"
    const val applyChangeType = "/live/room/apply_change_type"

    const val inviteOpenMic = "live/room/invite_open_mic"

    const val ludoPromptFrequency = "/live/room/ludo_prompt_frequency"


    const val following = "/live/room/following"
    const val getBeckoningConfig = "/live/misc/get_beckoning_config"
    /**
     * Dice game paths under /live/misc/: question, invite, accept, game info, join and shake rule.
     */
    const val getDiceQuestion = "/live/misc/get_dice_question"
    const val inviteDiceGame = "/live/misc/invite_dice_game"
    const val acceptDiceGame = "/live/misc/accept_dice_game"
    const val diceGameInfo = "/live/misc/dice_game_info"
    const val joinDice = "/live/misc/join_dice"
    const val shakeDiceRule = "/live/misc/shake_dice_rule"
    /**
     * Stay-time, disturb-message and switch control paths, all under the misc segment.
     */
    const val stayTimeSustain = "/live/misc/stay_time_sustain"
    const val misCloseDisturb = "/live/misc/turn_off_disturb_msg"
    const val misScwitchCtl = "live/misc/switch_ctl"

    /**
     * Secret room paths: invite, reply and the candidate list.
     */
    const val secretInvite = "/live/room/secret_invite"
    const val secretReply = "/live/room/secret_reply"
    const val secretCandidates = "/live/room/secret_candidates"

    /**
     * Double room paths: config, feed match, list, and accepting a task.
     */
    const val liveDoubleRoomConfig = "/live/misc/get_double_room_config"
    const val liveDoubleRoomMatch = "/live/misc/double_room_feed_match"
    const val liveDoubleRoomList = "/live/misc/double_room_list"
    const val doubleRoomAccept = "/live/misc/double_room_accept_task"

    /**
     * Second version of liveInviteMic, which stays at /live/room/invite_mic.
     */
    const val liveInviteMicV2 = "/live/room/invite_mic_v2"

    const val saveStrategyLetter = "/live/activity/save_strategy_letter"


    /**
     * Push paths sit directly under /push/ rather than /live/. livePushSysV2 below is the v2 list.
     */
    const val livePushSys = "/push/list_sys"

    // push接口
    const val livePushSysV2 = "/push/list_sys_v2"

    /**
     * Privilege detail, store list, medal homepage and preview all share the privilege segment.
     */
    const val privilegDetail = "live/privilege/detail"
    const val privilegeStoreList = "/live/privilege/store_list"
    const val privilegMedalHomepage = "live/privilege/medal_homepage"
    const val privilegePreview = "live/privilege/preview"
    const val functionList = "/live/room/function_list"

    /**
     * Room matching, homepage and user feed list, all room-scoped.
     */
    const val liveRoomGetMatchingRoom = "/live/room/get_matching_room_id"
    const val liveRoomHomepage = "/live/room/homepage"
    const val liveUserFeedList = "/live/room/user_feed_list"

    /**
     * Push settings have separate update and get paths, the get one being liveMiscGetPushSetting
     * below, both under /live/misc/.
     */
    const val liveMiscUpdatePushSetting = "/live/misc/update_push_setting"
    const val liveMicSetUserSwitcher = "/live/misc/set_user_switcher"
    /**
     * PkRich_rank is a /live/pk/ path, although it is listed among misc entries.
     */
    const val PkRich_rank = "/live/pk/rich_rank"

    const val liveMiscEvaluate = "/live/misc/evaluate"
    const val liveMiscGetPushSetting = "/live/misc/get_push_setting"

    /**
     * Online user list, upgrade-message read and benefit list are room paths. ariSetting uses the
     * /live/aristocracy/ segment, separate from the /live/vip/setting path held by setting.
     */
    const val liveOnlineUserList = "/live/room/online_user_list"
    const val liveReadUpgradeMsg = "/live/room/read_upgrade_msg"
    const val benefitList = "/live/room/benefit_list"
    const val ariSetting = "/live/aristocracy/setting"

    /**
     * Text sending, the user's own room list and the chat tab recommendation list.
     */
    const val liveSendText = "/live/misc/send_text"
    const val liveMyRoomList = "/live/room/my_room_list"
    const val chatTabRecList = "/live/misc/chat_tab_rec_list"

    /**
     * Room contribution list.
     */
    const val liveContributionList = "/live/room/contribution_list"

    /**
     * Posts to /live/room/change_mic, a different path from roomUpdateMic, which targets
     * update_mic_apply.
     */
    const val liveChangeMic = "/live/room/change_mic"

}
