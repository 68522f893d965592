/*
 * Holds the string names of web-page bridge actions, one const per action, and collects every one
 * of them into the SUPPORT list. Each const is a compile-time String, so its literal text is
 * inlined wherever it is used, and only that text, not the Kotlin identifier, has to match. Adding
 * an action takes two steps: declare the const, then append it to SUPPORT. Otherwise the name
 * exists but is missing from the list.
 */
package com.global.live.ui.webview

/**
 * Being an object, it has a single instance; the const values are inlined at use sites, while
 * SUPPORT is built when the object is first initialised.
 */
object JSConstant {


    //提示吐司框
    const val TOAST = "toast"

    const val CHECK: String = "checkHandler"


    //唤起跳转scheme
    const val OPEN_SCHEME = "openScheme"

    //登录信息
    const val REQUEST_LOGIN_INFO = "requestLoginInfo"

    //获取设备信息
    const val GET_DEVICE_INFO = "getDeviceInfo"

    //关闭窗口
    const val CLOSE_WINDOW = "closeWindow"

    //应用版本更新
    const val SHOW_UPGRADE = "showUpgrade"

    // 购买货币
    const val PURCHASE = "purchase"

    /**
     * The identifier is REPORT, but the text it carries is requestReportInfo, and only that text
     * counts when names are compared.
     */
    const val REPORT =  "requestReportInfo"

    // 送礼
    const val SEND_GIFT = "sendGift"

    // 获取房间id
    const val GET_ROOM_ID = "getRoomId"

    // 贵族特效
    const val SHOW_GUIZU_EFFECT = "showAristocracyEffect"

    //显示静态特效
    const val SHOW_STATIC_IMG_EFFECT = "showStaticImgEffect"

    const val SHOW_OPEN_PUSH = "showOpenPush"

    const val SELECT_IMAGES = "selectImages"

    const val PAGE_APPEAR_RELOAD = "pageAppearReload"

    const val RECORD_VOICE = "recordVoice"

    const val PLAYSOUND = "playSound"

    const val STOPSOUND = "stopSound"

    const val WEBWILLAPPEAR = "webWillAppear"

    const val SHAREWITHSYSTEM = "shareWithSystem"

    const val SHAREWITHCUSTOM = "shareWithCustom"

    const val SAVEIMAGE = "saveImage"

    const val SHOW_DIALOG = "showDialog"

    const val INVITE_FRIEND = "inviteFriend"

    const val RECHARGE = "recharge"

    const val RECHARGE_SUCCESS = "rechargeSuccess"

    const val SWITCH_MATCHING = "switchMatching"

    const val VISIBLE_CHANGE = "visibleChange"

    const val MINIMIZE_GAME = "minimizeGame"

    const val GAME_ACTION = "gameAction"

    const val ANCHOR_POSITION = "anchorPosition"

    const val GET_USER_DETAIL = "getUserDetail"

    const val VIDEO_SHOW = "videoShow"

    const val ENTER_ROOM = "enterRoom"

    const val REPORT_EXCEPTION = "reportException"

    const val RONNECTED_STATUS = "connectedStatus"

    const val JOIN_SUCCESS = "joinSuccess"

    const val SELECT_VIDEOS = "selectVideos"

    // 关闭房间游戏悬浮窗
    const val OFFICE_GAME_CLOSE = "office_game_close"

    const val SHOW_REWARDTIP = "showRewardTip"

    const val WEB_MESSAGE = "webMessage"

    //上报事件 前端
    const val REPORT_EVENT = "reportEvent"

    // 校验权限
    const val CHECK_PERMISSION = "checkPermission"

    // 展示弹窗
    const val SHOW_ALERT = "showAlert"

    //获取服务器配置文件
    const val GET_CONFIG_INFO = "getConfigInfo"

    //通知h5全局半透明黑色背景
    const val ALERT_MASK: String = "alertMask"

    //进入,退出游戏通知其他h5
    const val GAME_BANNER = "gameBanner"

    //切换换装版本
    const val SWITCH_DRESS_VERSION = "switchDressVersion"

    //上报事件 自定义- 给前端
    const val REPORT_EVENT_TO_OTHERS = "reportEventToOthers"

    //礼物特效
    const val SHOW_GIFT_EFFECT = "showGiftEffect"

    //进场特效
    const val SHOW_ENTER_EFFECT = "showEnterEffect"

    //头像特效
    const val SHOW_AVATAR_EFFECT = "showAvatarEffect"

    //公屏气泡特效
    const val SHOW_BUBBLE_EFFECT = "showBubbleEffect"

    //其他特效
    const val SHOW_SPECIAL_EFFECT = "showSpecialEffect"

    // 获取所有换装装备id
    const val GET_DRESS_IDS = "getDressIds"

    // 所有换装特效播放完自定义通知webview
    const val DRESS_PLAY_FINISHED = "dressPlayFinished"

    // 所有换装效果加载完自定义通知webview
    const val DRESS_LOAD_FINISHED = "dressLoadFinished"

    // 所有换装静态形象处理状态自定义回调webview
    const val DRESS_STATIC_AVATAR_STATE = "staticAvatarState"

    const val OPEN_BAR_GAME = "openBarGame"

    //游戏加载完成
    const val GAME_LOAD_FINISH = "gameLoadFinish"

    /**
     * Unlike most values here, this one and the greeting value below use snake_case text. Matching
     * is on the exact string, so case and underscores must stay as written.
     */
    const val CLOSE_FIRST_CHARGE_VIEW = "close_first_charge_view"

    const val SHOW_GREETING_SET_VIEW = "show_greeting_set_view"

    const val SHOW_FIRST_RECHARGE_POPVIEW = "showFirstRechargePopView"

    const val SHOW_WEEKLY_CARD_TAB = "showWeeklyCardTab"


    /**
     * These two use lowerCamelCase identifiers whose text is identical to the identifier. They are
     * still const and are still added to SUPPORT.
     */
    const val gameMini = "gameMini"
    const val gameMoneyBoxAnimationShow= "gameMoneyBoxAnimationShow"


    @JvmField
    val SUPPORT = ArrayList<String>().apply {
        add(TOAST)
        add(CHECK)
        add(OPEN_SCHEME)
        add(REQUEST_LOGIN_INFO)
        add(GET_DEVICE_INFO)
        add(CLOSE_WINDOW)
        add(SHOW_UPGRADE)
        add(PURCHASE)
        add(REPORT)
        add(SEND_GIFT)
        add(GET_ROOM_ID)
        add(SHOW_GUIZU_EFFECT)
        add(SHOW_STATIC_IMG_EFFECT)
        add(SHOW_OPEN_PUSH)
        add(SELECT_IMAGES)
        add(PAGE_APPEAR_RELOAD)
        add(RECORD_VOICE)
        add(PLAYSOUND)
        add(STOPSOUND)
        add(WEBWILLAPPEAR)
        add(SHAREWITHSYSTEM)
        add(SHAREWITHCUSTOM)
        add(SAVEIMAGE)
        add(SHOW_DIALOG)
        add(INVITE_FRIEND)
        add(RECHARGE)
        add(RECHARGE_SUCCESS)
        add(SWITCH_MATCHING)
        add(VISIBLE_CHANGE)
        add(MINIMIZE_GAME)
        add(GAME_ACTION)
        add(ANCHOR_POSITION)
        add(GET_USER_DETAIL)
        add(VIDEO_SHOW)
        add(ENTER_ROOM)
        add(REPORT_EXCEPTION)
        add(RONNECTED_STATUS)
        add(JOIN_SUCCESS)
        add(OFFICE_GAME_CLOSE)
        add(SHOW_REWARDTIP)
        add(WEB_MESSAGE)
        add(REPORT_EVENT)
        add(CHECK_PERMISSION)
        add(SHOW_ALERT)
        add(GET_CONFIG_INFO)
        add(ALERT_MASK)
        add(GAME_BANNER)
        add(SWITCH_DRESS_VERSION)
        add(REPORT_EVENT_TO_OTHERS)
        add(SHOW_GIFT_EFFECT)
        add(SHOW_ENTER_EFFECT)
        add(SHOW_AVATAR_EFFECT)
        add(SHOW_BUBBLE_EFFECT)
        add(SHOW_SPECIAL_EFFECT)
        add(GET_DRESS_IDS)
        add(DRESS_PLAY_FINISHED)
        add(DRESS_LOAD_FINISHED)
        // SELECT_VIDEOS is added here rather than at its declaration position, so list order
        // follows these add calls, not the order of the consts above.
        add(SELECT_VIDEOS)
        add(DRESS_STATIC_AVATAR_STATE)
        add(OPEN_BAR_GAME)
        add(GAME_LOAD_FINISH)
        add(CLOSE_FIRST_CHARGE_VIEW)
        add(SHOW_GREETING_SET_VIEW)
        add(SHOW_FIRST_RECHARGE_POPVIEW)
        add(SHOW_WEEKLY_CARD_TAB)
        add(gameMini)
        // This is the last entry; every const declared in the object appears exactly once in this
        // list.
        add(gameMoneyBoxAnimationShow)
    }
}
