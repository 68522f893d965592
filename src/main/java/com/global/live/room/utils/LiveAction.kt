/*
 * Defines a singleton table of integer codes for live-room messages, so code that reads a
 * message's action number can compare it against a named value instead of a bare literal. The
 * codes fall into rough bands: negative values, 100 to 104 for gifts, the 800s for voice-room
 * events, the 1000s for pushes and PK passthrough, the 2000s for room features, and five-digit
 * values for the pkv2 and badge groups. Entries marked const are inlined at compile time and can
 * serve as when branch labels. The rest are read-only properties reached through generated
 * getters, which from Java means LiveAction.INSTANCE.getX().
 */
package com.global.live.room.utils

/**
 * Holds no mutable state; every member is a fixed Int, so reading any of them from any thread
 * gives the same value.
 */
object LiveAction {
    /**
     * Values below zero stay clear of every positive code declared here; -4 is skipped in this
     * run.
     */
    val ACTION_GIFT_BULLET = -1                             //礼物弹幕
    val ACTION_BULLET_WELCOME_INVITE = -2                   //欢迎加入房间的邀请表情弹幕
    val ACTION_ACTIVITY = -3                                //活动跳转
    val ACTION_BROAD_CAST_IN_ROOM = -5                      //进场公告
    val ACTION_VIDEO_GIFT = -6                              //视频礼物
    val ACIONT_BROADCAST_BUBBLE = 2012                      //展示公告横幅
    /**
     * Unlike most of its neighbours this is const, so a when branch on GENERAL_PUSH compiles to
     * the literal 1032 in callers, and changing the value requires recompiling those callers.
     */
    const val GENERAL_PUSH=1032
    val ACIONT_WELCOME_BROADCAST_BUBBLE = 2013               //展示欢迎公告横幅
    const val ACIONT_BROADCAST_PUBLISH = 2015                //发布横幅
    val ACTION_EFFECT_SWITCH = 2017                          //效果开关


    /**
     * 非房间消息
     */
    val ACTION_SYSTEM_MSG = 1
    /**
     * The values 1 and 2 are the smallest positive codes in this object, well below the gift band
     * that starts at 100.
     */
    val ACTION_SYSTEM_TOAST = 2
    /********************************************************************************************************/
    const val THREE_SIDE_FIRST_CHARGE=1035                   //三方渠道首冲礼包
    const val NEW_USER_RECHARGE =1036                         //新用户首冲礼包
    const val EQUITY_GIFT_SHEET_SHOW=1037
    /**
     * ari 消息抽离的消息
     */
    const val ACTION_GET_ARI_SHARE = 1038                       //获取推荐主播列表
    const val ACTION_ARI_SHARE_BROADCAST = 1039                 //展示推荐主播消息
    const val ACTION_ARI_GUIDE_MES = 1040                       //展示引导文案消息
    const val ACTION_ARI_MIC_MSG = 1041                         //展示AI主持上下麦逻辑

    val ACTION_NEW_USER_JOIN = 1042                              //新人加入消息


    /**
     *  语聊飞行榜VIP用户进场
     */
    val ACTION_ROCKET_PLAY =   1043

    /**
     * 飞行发射
     */
    val ACTION_ROCKET_RESULT =   1044

    /**
     * 1030 and 1048 are grouped here by topic rather than by number; 1048 lies after the rocket
     * codes at 1043 and 1044.
     */
    const val NEW_LUCKY_GIFT_BIG_ANI = 1030
    const val NEW_LUCKY_GIFT_PUSH = 1048                      //幸运礼物触发中奖

    /********************************************************************************************************/



    //房间消息
    val ACTION_PICK_SONG_START = 2001
    val ACTION_PICK_SONG_STOP = 2002
    val ACTION_PICK_SONG_NUM_CHANGE = 2003
    val ACTION_SHOW_PICK_ANIMATION = 2004
    val ACTION_PICK_SONG_STOP_NULL = 2006
    val ACTION_SONG_TOP = 2008
    const val ACTION_EMOJI_TEXT = 2016
    //互动模式的开启与关闭
    const val ACTION_GRAB_CHANGE = 2043
    const val ACTION_SONG_PK = 2026                           //点歌PK
    const val ACTION_HOME_MODE = 2022                           //切换展示模式
    const val ACTION_HOME_SCORE_CHANGE = 2023
    /**
     * The pkv2 group uses five-digit codes 20001 to 20006, so it never overlaps four-digit room
     * codes such as ACTION_SONG_PK at 2026; the last two members of the group, 20005 and 20006,
     * are declared further down.
     */
    const val ACTION_PK_PREPARE = 20001                           //pkv2 准备阶段
    const val ACTION_PK_START = 20002                             //pkv2 开始
    const val ACTION_PK_CLOSE = 20003                             //pkv2 结束
    const val ACTION_PK_CHANGE = 20004                            //pkv2 更新
    const val ACTION_FLASH_SONG_ROOM_MISSION = 2035

    const val BLIND_CARD_GIFT=1028                                //盲盒礼物推送
    const val BLIND_OPEN_GIFT_GIFT_PUSH=1031              //解锁礼物全房间消息
    const val ACTION_PK_STOP = 20005    //pkv2 取消
    const val ACTION_PK_START_CHANGE = 20006

    const val ACTION_AUTO_SONG_PK = 2028    //点歌PK
    const val ACTION_CANCEL_PK_ANIMA = 2029    //点歌PK
    val UPDATE_BANNER_GAME_TAG = 1016
    val ACTION_LUCKLY_GAME_BANNER = 1017

    const val ACTION_CHANGE_MIC_UPDATE = 2024
    const val ACTION_UPDATE_SELECT_SONG_LIST = 2025
    const val ACTION_REFUSE_CHANGE_MIC = 2030
    const val ACTION_CHANGE_MIC = 2031
    const val ACTION_KTV_SCORE = 2032
    const val ACTION_KTV_SCORE_RESULT = 2033
    const val ACTION_SINGER_UP_OR_DOWN = 2034
    const val ACTION_FACETIME_ACTIVITY = 2044
    /**
     * 30012 to 30015 form the highest band in this object.
     */
    const val ACTION_FACETIME_STREAMER = 30012
    const val ACTION_GIFT_BADGE_MESSAGE = 30013
    const val ACTION_GIFT_BADGE_FIRST_MESSAGE = 30014
    const val ACTION_GIFT_BADGE_OPEN_MESSAGE = 30015

    const val ACTION_SONG_PK_STATUS = 2027 //推送点歌pk状态

    val ACIONT_PROFILE_GUIDE = 2009    //个播引导

    /**
     * 抢歌房相关
     */
    const val ACTION_RUSH_SONG_START_ROUND = 2036
    const val ACTION_RUSH_SONG_START_ROUND_SING = 2037
    const val ACTION_RUSH_SONG_RESULT = 2038
    const val ACTION_RUSH_RESULT = 2039
    const val ACTION_RUSH_ALL_RESULT = 2040
    const val ACTION_SHOW_PICK_BOTTOM = 2041
    const val ACTION_RUSH_START_AUTOMATICALLY = 2042
    val ACTION_ENTER_OFFICE_LUDO_GAME = 899
    //邀请观众主播上下麦
    const val ACTION_ANCHOR_INVITE_MIC_V2 = 2018
    const val ACTION_MIC_OFFED_V2 = 2019
    const val ACTION_MIC_REFUSE = 2020

    /**
     * 匹配动画
     **/
    val ACTION_PK_MATCH = 1011

    val BIRTHDAY_ROOM_LIKE=1018
    val TWO_ROOM_TASK = 1019
    val ROOM_AVARD_DIALOG = 1020

    //PK相关从1000开始透传
    val ACTION_PK_FIRST_BLOOD = 1000//一血更新
    val ACTION_PK_BOMB = 1001       //炸弹更新
    val ACTION_PK_DRINKS = 1002     //送温暖
    val ACTION_PK_MEDICALBOX_START = 1003//医疗弹开始
    val ACTION_PK_MEDICALBOX_RES = 1004//医疗弹结束
    val ACTION_PK_ACCEPT_OTHER = 1005//别人接受邀请
    val ACTION_PK_REFUSE_OTHER = 1006//别人拒绝邀请
    val ACTION_PK_SEND_REQUEST = 1007//被邀请
    val ACTION_PK_CANCEL = 1008//取消邀请
    val ACTION_PK_NO_DISPOSE = 1009//无应答
    val ACTION_UPDATE_ROOM_TYPE = 1012//更新当前房间类型
    val ACTION_PK_VIP_UP=1013    //PK房间VIP升级
    val UPDATE_BOSS_SEAT = 1026//更新霸王位
    val DATING_STATUS_UPDATE = 1022
    val DATING_SWITCH_TARGET = 1023
    val DATING_FUNCTION_SWITCH = 1024
    val REWARD_POPUP = 1025
    val LUCKLY_GIFT_SHEET = 1027
    val ACTION_HOST_LEAVE = 809  //主播离开直播间消息
    val ACTION_HOST_BACK = 810   // 主播回到直播间消息

    val ACTION_MIC_SUCCESS = 817   //上麦成功

    val ACTION_ROOM_CLOSE = 807   //房间关闭
    const val BLIND_CRITICAL_SHEET = 1034 					//盲盒暴击弹出礼物面板

    //----------------------语聊房-------------------------
    val ACTION_ROOM_INIT = 800     //直播间初始化
    val ACTION_ROOM_IN = 801      //有人进入直播间
    val ACTION_ROOM_OUT = 813     //观众退出直播间
    val ACTION_BULLET = 802       //直播间消息
    val ACTION_FOLLOW = 803       //关注主播
    val ACTION_FORBID = 804       //禁言
    val ACTION_AUTO_SYS_MSG = 9999     //自动消息
    val ACTION_APPLY_MIC = 814    //申请上麦
    val ACTION_APPLY_MIC_CANCEL = 815   //取消申请上麦
    val ACTION_APPLY_MIC_SUCCESS = 816  //申请上麦通过
    val ACTION_MIC_OFF = 818      //下麦
    val ACTION_MIC_OFFED = 819      //被迫下麦
    val ACTION_VOICE_OFF = 821    //麦克风静音
    val ACTION_VOICE_ON = 820     //麦克风有声音
    val ACTION_MIC_FAILED = 822  //上麦失败
    val ACTION_VOICE_CHANGE = 823   //麦克风状态变化

    //-----------------直播专享消息------------------
    val ACTION_ANCHOR_STOP = 825   //主播下麦
    val ACTION_EMOJI = 826         //表情

    val ACTION_REFRESH_ROOM = 827   //房间信息刷新
    val ACTION_ANCHOR_INIVITE_MIC = 828  //主播邀请上麦

    /// boss 私信房消息
    val 私密房邀请消息 = 829
    val 跳转私密消息 = 830
    val 有人拒绝私信房邀请消息 = 831
    val 对方无响应消息 = 832

    /// boss 直播间特有消息

    val 直播间警告主播消息 = 833
    val 关注消息 = 834
    val 踢出直播间 = 835

    @JvmName("get踢出直播间Value")
    fun get踢出直播间(): Int = 踢出直播间

    //活动相关
    val ACTION_GAME_TOUZI = 837
    val ACTION_GAME_SHUZI = 838
    val ACTION_CLEAR_BULLET = 839  //清空公屏

    //转盘
    val ACTION_TURNTABLE_CREATE = 840  //转盘创建
    val ACTION_TURNTABLE_START = 841  //转盘开始
    val ACTION_TURNTABLE_JOIN = 842  //转盘参与
    val ACTION_TURNTABLE_STOP = 843  //转盘结束
    val ACTION_TURNTABLE_PUSH = 844  //转盘推送
    val ACTION_LUCK_FLY = 895
    val ACTION_BULLET_WELCOME = 845  //欢迎加入房间的邀请

    /**
     * Trailing semicolons from here on are optional in Kotlin and change nothing.
     */
    val ACTION_FOLLOWED = 846;  //已经关注
    val ACTION_MISSION_COMPLETE = 855; //小时任务

    val ACTION_BULLET_THANK_EMOJI = 848; //表情感谢消息
    val ACTION_BULLET_FOLLOW_SUCCESS = 849; //关注成功消息
    val ACTION_BULLET_NEW_GIFT = 850; //新人礼物消息
    val ACTION_BULLET_WELCOM_NEW = 851; //欢迎新人或者跟进，一句话一句话的消息

    val ACTION_JOIN_SUCCESS = 852; //代入主播成功消息
    val ACTION_INVITE_GROUP = 853; //邀请加入公会
    val ACTION_ROOM_UPGRADE = 854; //房间自动升级
    val ACTION_RED_PACKET = 856; //房间首页红包消息
    val ACTION_IMG_BULLET = 857; // 飘屏弹幕消息
    val ACTION_FLY_BULLET = 858; // 全房飞屏弹幕消息

    val ACTION_GUIZU_NOTIFT = 859; //贵族公告消息
    val ACTION_BOX = 861; //宝箱
    val ACTION_FLY_GENER_BULLET = 862; //全房飞屏弹幕消息
    val ACTION_GIFT_REMAIN = 863; //福袋消息
    val ACTION_BOX_BULLET = 864; //宝箱进度消息

    val ACTION_INVITE_VOICE_ON = 865; // 关注主播后连续上麦 邀请消息

    val ACTION_WORLD_RED_PACKET = 866; // 全房间红包消息（普通红包）
    val ACTION_LUCKY_TURNTABLE = 867; // 中央通道转盘消息（转盘中奖）
    val ACTION_FOLLOW_IN_ROOM = 868;//新增关注 消息
    val ACTION_FOLLOW_UP_MIC = 869;//新增邀请关注上麦消息

    val ACTION_ROCKET_BULLET = 870;//推送送礼火箭的数据
    val ACTION_ROCKET_BOX = 871;//推送火箭宝箱的数据接收

    val ACTION_ROCKET_UPDATE = 873;//推送火箭消息更新消息


    val ACTION_TASK_REFRESH = 874;//更新任务相关消息
    val ACTION_PK_RESULT = 875;//PK结果
    val ACTION_PK_UPDATE = 876;//PK进度更新
    val ACTION_WORLD_PUSH = 877; //全房间广播通道

    val ACTION_COFFER = 878; //保险箱显示
    val ACTION_COFFER_HIDE = 879; //保险箱隐藏


    val SHARE_ROOM_GROUP = 880; //直播间分享消息

    val LUDO_GAME_MESSAGE = 890; //接收到ludo游戏状态改变的消息

    val INVITE_INTER_GAME = 891; //接收到邀请进入游戏的消息

    val UPDATA_GAME_STATUS = 892; //接收到游戏状态出同改变的消息

    val ACTION_PK_ROOM_UPDATE = 893; //pk 房间状态消息

    val ACTION_OPEN_CENTER_WEB = 882;//打开中间web的通道

    val ACTION_BULLET_LINK = 883; //全房间公告链接

    val ACTION_PROPS = 884; //神秘人放道具

    val ACTION_INVITE_JOIN_PK = 894; //接收pk上麦邀请
    val ACTION_INVITE_SUCCESSED = 896; //对方接收了
    val ACTION_PK_ROOM_RESULT = 897; //对方结束
    val ACTION_PK_ROOM_REFUSE = 898; //对方拒绝了

    /**
     * 礼物
     */
    val ACTION_GIFT = 100
    val ACTION_GIFT_ALL = 101  /// 全房间礼物
    val ACTION_GIFT_NOTIFY = 102  ///礼物广播  VOICE_ROOM_GIFT_NOTIFY
    val ACTION_GIFT_RECV = 103
    val ACTION_GIFT_BOX_BULLET = 104  ///礼物盒子弹幕

    /**
     * tp 消息 c2s
     */
    val ACTION_MERGE_MSG = 8888  ///合并消息

    /**
     * web传过来的消息
     */
    val ACTION_WEB_MESSAGE = 905  /// web传过来的消息
}
