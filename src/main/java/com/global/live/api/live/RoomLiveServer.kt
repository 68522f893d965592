/*
 * Holds the relative endpoint paths as compile-time constants, which RoomLiveService passes to
 * @POST. They must be const because annotation arguments have to be constants. Each path pairs
 * with one service method of the same or a similar name.
 */
package com.global.live.api.live

/**
 * 直播间
 */
object RoomLiveServer {

    //礼物背包
    const val liveBackPack = "/live/privilege/backpack"
    //读取特权消息
    const val readDotMsg = "/live/privilege/read_dot_msg"
    //点亮/熄灭
    const val liveUpdateWear = "/live/privilege/update_wear_status"
    //房间遮罩，屏蔽掉大礼物，特效。
    const val liveBlockMic = "/live/room/block_mic"
    //礼物列表
    const val giftList = "/live/gift/get_gifts_list"
    //搜索明星
    const val search_star_gift = "/live/gift/search_star_gift"
    //奖池
    const val giftNewLuckyMarquee = "/live/gift/new_lucky_marquee"
    //送礼
    const val sendGift = "/live/gift/send_gift"
    //幸运星列表
    const val luckyStarList = "/live/gift/lucky_star_list"
    //盲盒进度条
    const val blindBanner = "/live/gift/blind_banner"
    //盲盒/水晶球悬浮显示接口
    const val blindPendant = "/live/gift/blind_pendant"
    //获取充值颗砖优惠活动
    const val getRechargeCountDown = "/live/activity/get_recharge_count_down"
    //关注直播间
    const val follow = "/live/room/follow"
    //体验贵族
    const val openAristocracy = "/live/aristocracy/open_experience_aristocracy"
    //贵族送礼
    const val sendAristocracy = "/live/aristocracy/send_experience_aristocracy"
    //好友关系接受
    const val relationRespond = "/live/relation/respond"

    /**
     * Path for the relation list; RoomLiveApi.relationList posts show_type and target_mid to it.
     */
    const val relationList = "/live/relation/list"
}
