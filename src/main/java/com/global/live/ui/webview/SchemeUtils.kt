/*
 * Turns a link into an in-app action. openActivityByUrl parses the URL. An http(s) link goes
 * either to an external-game sheet or to the web router. A link with one of the two app schemes is
 * dispatched on its host, which opens a screen or a sheet, posts an EventBus event or acts on the
 * current room, with query parameters read through SchemeURIWrapper. The openWindow host builds a
 * target URL that carries a merged other_info JSON and hands it to openWindow. openWindow picks
 * the system browser, a bottom sheet, a centered sheet or WebActivity from the external and
 * fullscreen codes, and only attaches the user's header when isOwnHost accepts the host. The medal
 * and first-charge hosts first resolve another URL and then call openActivityByUrl again with it.
 */
package com.global.live.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import cn.galbelor.tieba.ServerConstants

import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.ImgUrlJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.live.FirstChargeInfoJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.live.BaseApi
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.event.CloseWindowEvent
import com.global.live.process.GameHandler
import com.global.live.process.GameService
import com.global.live.router.WebRouter
import com.global.live.ui.MainActivity
import com.global.live.ui.auth.LoginActivity
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.chat.GroupUtils
import com.global.live.ui.family.CreateFamilyActivity
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.family.FamilyMemberListActivity
import com.global.live.ui.family.FamilyMissionListActivity
import com.global.live.ui.family.RecFamilyListActivity
import com.global.live.ui.game.event.OpenLudoTabAndMatchEvent
import com.global.live.ui.group.activity.AddMemberActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.activity.MessageActivity
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.CallGameEvent
import com.global.live.ui.live.event.MainUpdateTabAndFinshEvent
import com.global.live.ui.live.sheet.ChipActivitySheet
import com.global.live.ui.live.sheet.IdentifyTipSheet
import com.global.live.ui.live.sheet.RoomGreedySheet
import com.global.live.ui.me.FollowersActivity
import com.global.live.ui.me.FollowingActivity
import com.global.live.ui.me.FriendsRequestActivity
import com.global.live.ui.me.PrivacySettingActivity
import com.global.live.ui.me.SetingsActivity
import com.global.live.ui.me.VisitedMemberActivity
import com.global.live.ui.post.PostCreateActivity
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.ui.post.TopicDetailsActivity
import com.global.live.ui.user.EditInfoActivity_V3
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.GameUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.utils.TabData
import com.solvevio.json.JSON
import com.xl.basic.coreutils.log.XLLog

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import rx.Observable

/**
 * Holds no mutable state of its own apart from the lazy baseApi; every routing decision is made
 * from the URL's scheme, host and query plus the caller's arguments, though some branches write
 * shared state such as TabData or RoomInstance.
 */
object SchemeUtils {
    /**
     * scheme
     */
    const val HABI_SCHEME = "habi"
    /**
     * Both this and HABI_SCHEME lead into the same host dispatch, so a host behaves identically
     * under either scheme.
     */
    const val HIYA_SCHEME = "hiya"
    /**
     * 通用跳转Host
     */
    const val HOST_MAIN_TAB = "openMainTab" //打开底部主tab
    const val HOST_HOME_TAB = "openHomeTab" //打开首页主tab
    const val HOST_ROOM = "openRoom" //打开房间
    const val HOST_USER = "openUser" //打开用户详情页
    const val HOST_CHAT = "openChat" //聊天页
    const val HOST_STORE = "openStore" //打开商城主tab
    const val HOST_OPEN_FAMILY = "openFamily" //公会
    const val HOST_OPEN_FAMILY_LIST = "openFamilyList" //公会列表
    const val HOST_OPEN_POST_DETAIL = "openPostDetail" //帖子详情
    const val HOST_OPEN_GROUP = "openGroupChat" //打开群聊
    const val HOST_OPEN_SETTING = "openSetting" //打开用户设置页面
    const val HOST_OPEN_MEDAL = "openMedal" //打开用户勋章
    const val HOST_OPEN_NOTIFY = "openNotifications" //打开通知页
    const val HOST_OPEN_FAMILY_MEMBER_LIST = "openFamilyMemberList" //打开公会成员列表
    const val HOST_OPEN_FAMILY_MISSION = "openFamilyMission" //打开公会课题
    const val HOST_OPEN_TOPIC = "openTopic" //打开话题详情
    const val HOST_OPEN_WINDOW = "openWindow" //打开窗口
    const val HOST_OPEN_LUDOTAB_MATCH = "openLudoTabAndMatch" //打开ludo拉条并匹配对战
    const val HOST_GAME_QUICK_MATCH: String = "openGameQuickMatch" //快速匹配弹窗
    const val HOST_OPEN_CREATE_ROOM: String = "openCreateRoom" //创建房间
    const val HOST_CREATE_POST: String = "createPost" //发帖
    const val HOST_OPEN_FAMILY_INVITE: String = "openFamilyInvite" //被邀请加家族
    const val HOST_OPEN_CREATE_FAMILY = "openCreateFamily" //创建家族
    const val JUMP_PRIVACY_SETTING: String = "jumpPrivacySetting" //跳转到 隐私设置
    const val HOST_OPEN_IMP = "openEnrichImpression" //跳转到编辑资料页
    const val HOST_OPEN_FUNNY_GAME: String = "openFunnyGame" //打开吃鸡弹窗
    const val OPEN_FRIEND = "openFriend" //打开朋友申请
    const val HOST_OPEN_DRESS_STORE = "openDressMall"
    const val HOST_GAME_TASK = "openGameTask" //打开拉条玩法端内任务
    const val OPEN_IDENTIF_TIP: String = "openSpecialIdentityRemark" //展示特殊身份提示弹窗

    /**
     * The next three hosts take no query parameters; each opens the following list, the followers
     * list or the visitors list.
     */
    const val JUMP_FOLLOW_VIEW = "jumpFollowView"
    const val JUMP_FANS_VIEW = "jumpFansView"
    const val JUMP_SEE_ME = "jumpSeeMe"
    const val JUMP_FIRST_CHARGE_VIEW = "jumpFirstChargeView" //打开首冲弹窗
    const val JUMP_WEEKLY_CARD = "jumpWeeklyCard" //周卡页面弹窗打开


    /**
     * Created on first access and then reused by every later call, since the enclosing object is a
     * singleton.
     */
    val baseApi by lazy {
        BaseApi()
    }

    /**
     * 根据url打开指定的界面
     */
    fun openActivityByUrl(
        context: Context,
        url: String?,
        ext: String = "",
        from: String = "",
        otherInfoJson: JSONObject? = null,
        isMainInit: Boolean = false
    ) {
        XLLog.d("openActivityByUrl", url.toString())
        // A null or empty URL does nothing; this is also where the recursive medal and
        // first-charge calls stop when their configured URL is missing.
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        // Uri.parse does not throw on malformed text, so a bare path without a scheme reaches this
        // check and is dropped here.
        if (scheme.isNullOrEmpty()) return
        // Kept as a var because the external-code callback below appends query parameters to it
        // later, after the network reply arrives.
        var openUrl: String = url
        // Covers both http and https; afterwards control still falls through to the scheme check
        // below, which matches neither, so an http link gets no host dispatch.
        if (scheme.startsWith("http")) {
            // 外链游戏逻辑
            val isExternalGame: Int = SchemeURIWrapper.getInt(uri, "is_external_game") //是否外链游戏，非外链游戏为 0
            val gamePlatform = SchemeURIWrapper.getString(uri, "game_platform") //例如yomi
            val gameType: Int = SchemeURIWrapper.getInt(uri, "gameType")
            val oriUrl = uri.path
            if (isExternalGame == 1) { //是外链游戏
                // One specific game_platform value opens the game sheet at once; any other
                // platform first fetches an external code from the server.
                if (gamePlatform == "yomi") {
                    // Translates the caller's ext tag into a placement name; for example "banner"
                    // becomes "room_banner", and an unknown tag becomes an empty string.
                    val gamePlacement = when (ext) {
                        "banner" -> "room_banner"
                        "dmk" -> "dmk"
                        "room_floating_message" -> "room_floating_message"
                        "game_board" -> "game_board"
                        else -> {
                            ""
                        }
                    }
                    // The sheet needs an Activity, so a non-Activity context opens nothing for
                    // this link.
                    if (context is Activity) {
                        RoomGreedySheet(
                            context,
                            null,
                            null,
                            "",
                            oriUrl,
                            if (gameType.thanZero()) "gameType=$gameType" else "",
                            gamePlacement
                        ).showOption()
                    }
                } else {
                    //打开其他外链
                    baseApi.get_external_code().mainThread().subscribe({ json ->
                        if (!openUrl.contains("&uid=")) {
                            openUrl += "&pl=habi"
                            openUrl += "&time=" + System.currentTimeMillis()
                            openUrl += "&uid=" + AccountManager.getInstance().getId()
                            openUrl += "&token=" + json.code
                            openUrl += "&roomid=" + RoomInstance.getInstance().roomId
                            openUrl += "&lang=" + ServerHelper.getLanguage()
                        }
                        // Only two ext tags are mapped here; every other tag, including "dmk",
                        // gives an empty placement on this path.
                        val gamePlacement =
                            if (ext == "game_board") "game_board"
                            else if (ext == "banner") "room_banner"
                            else ""
                        if (context is Activity) {
                            RoomGreedySheet(
                                context, null, null, "", oriUrl, null, gamePlacement
                            ).showOption()
                        }
                    },
                        { _ ->
                        })
                }
            } else {
                // A plain web link, not marked as an external game, is handed over whole, query
                // and fragment included, to the web router.
                WebRouter.navigationAllScheme(context, "", uri.toString(), true, ext)
            }
        }
        // A "from" query parameter overrides the caller's from. For example, a call with
        // from="push" on a URL with from=banner gives tmpFrom "banner".
        val tempFrom = SchemeURIWrapper.getString(uri, "from")
        var tmpFrom = from
        if (!tempFrom.isNullOrEmpty())
            tmpFrom = tempFrom
        // Hosts not listed in the when below fall through silently.
        if (scheme == HIYA_SCHEME || scheme == HABI_SCHEME) {
            val host = uri.host
            if (!host.isNullOrEmpty()) {
                when (host) {
                    HOST_OPEN_GROUP -> {
                        // The query keys are used exactly as spelled, "operationtType" included,
                        // so the sender must use the same spelling.
                        val groupId = SchemeURIWrapper.getLong(uri, "group_id")
                        val operationtType = SchemeURIWrapper.getInt(uri, "operationtType")
                        GroupUtils.openGroup(context, groupId, tmpFrom, operationtType)
                    }
                    HOST_OPEN_NOTIFY -> {
                        MessageActivity.open(context, from)
                    }
                    HOST_CHAT -> {
                        val uid = SchemeURIWrapper.getLong(uri, "uid")
                        val operationtType = SchemeURIWrapper.getInt(uri, "operationtType")
                        // The chat screen receives operationtType wrapped in a small JSON string
                        // rather than as a separate argument.
                        val devMsg = JSONObject().put("operationtType", operationtType)
                        ChatProxy.open(context, uid, from, devMsg.toString())
                    }
                    HOST_ROOM -> {
                        val roomId = SchemeURIWrapper.getLong(uri, "room_id")
                        val rt_mid = SchemeURIWrapper.getLong(uri, OpenRoomUtils.RT_MID)
                        val up_status = SchemeURIWrapper.getInt(uri, OpenRoomUtils.UP_STATUS)
                        val gift_id = SchemeURIWrapper.getLong(uri, OpenRoomUtils.GIFT_ID)
                        val form_post_id = SchemeURIWrapper.getLong(uri, OpenRoomUtils.FROM_POST_ID)
                        val tag_id = SchemeURIWrapper.getLong(uri, OpenRoomUtils.TAG_ID)
                        val game_slos_url = SchemeURIWrapper.getString(uri, "game_url") //out game url
                        // Only meaningful values are put into roomInfo. The ids go in when
                        // positive and up_status when not negative, so rt_mid=0 leaves the key out
                        // entirely.
                        val roomInfo = JSONObject().also {
                            if (rt_mid > 0L)
                                it.put("rt_mid", rt_mid)
                            if (up_status >= 0L)
                                it.put("up_status", up_status)
                            if (form_post_id > 0L)
                                it.put(OpenRoomUtils.FROM_POST_ID, form_post_id)
                            if (tag_id > 0L)
                                it.put("tag_id", tag_id)
                            if (gift_id > 0L)
                                it.put("gift_id", gift_id)
                            // game_url is stored under a different key, game_slos_url, and only
                            // when isNNNEmpty holds for it.
                            if (game_slos_url.isNNNEmpty()) {
                                it.put("game_slos_url", game_slos_url)
                            }

                        }

                        OpenRoomUtils.openRoom(
                            context,
                            roomId,
                            tmpFrom,
                            roomInfo
                        )
                    }
                    HOST_USER -> {
                        val uid = SchemeURIWrapper.getLong(uri, "uid")
                        val tab = SchemeURIWrapper.getInt(uri, "tab")
                        // The tab index comes from the query; the other fixed arguments are passed
                        // unchanged on every call.
                        UserDetails3Activity.open(context, uid, 5, null, tab)
                    }
                    HOST_OPEN_FAMILY_LIST -> {
                        RecFamilyListActivity.open(context, tmpFrom)
                    }
                    JUMP_FOLLOW_VIEW -> {
                        FollowingActivity.open(context)
                    }
                    JUMP_FANS_VIEW -> {
                        FollowersActivity.open(context)
                    }
                    HOST_OPEN_FAMILY -> {
                        val fid = SchemeURIWrapper.getLong(uri, "fid")
                        FamilyDetailsActivity.open(context, fid, tmpFrom)
                    }
                    OPEN_FRIEND -> {
                        FriendsRequestActivity.open(context)
                    }
                    HOST_OPEN_FUNNY_GAME -> {
                        // Acts only inside a LiveRoomActivity; from any other screen this host
                        // does nothing.
                        if (context is LiveRoomActivity) {
                            // 加一个类似打开房间内的游戏
                            val targetIndex: Int = SchemeURIWrapper.getInt(uri, "index")
                            val idxInfo = SchemeURIWrapper.getString(uri, "index_info")
                            val clickType = SchemeURIWrapper.getString(uri, "click_type") ?: ""
                            // Same ext-to-placement mapping as the external-game branch above;
                            // here the sheet gets an index and index_info instead of a URL.
                            val gamePlacement = when (ext) {
                                "banner" -> "room_banner"
                                "dmk" -> "dmk"
                                "room_floating_message" -> "room_floating_message"
                                "game_board" -> "game_board"
                                else -> {
                                    ""
                                }
                            }

                            RoomGreedySheet(
                                context, targetIndex, idxInfo, tmpFrom, null, null, gamePlacement
                            ).also {
                                // click_type defaults to an empty string when absent, so the sheet
                                // always receives a non-null value.
                                it.clickType = clickType
                            }.showOption()
                        }

                    }
                    HOST_GAME_TASK -> {
                        // Only posts an event; whichever subscriber handles CallGameEvent does the
                        // actual opening.
                        EventBus.getDefault().post(CallGameEvent(4))
                    }
                    HOST_GAME_QUICK_MATCH -> {
                        // This local from shadows the parameter and uses only the URL's value,
                        // which may be null, without the caller's fallback.
                        val from = SchemeURIWrapper.getString(uri, "from")
                        val gameId = SchemeURIWrapper.getLong(uri, "game_id")
                        val gameTag = SchemeURIWrapper.getString(uri, "game_tag")
                        val currency = SchemeURIWrapper.getInt(uri, "currency_mode")
                        // Any non-zero is_new selects the new rank match; a missing or zero value
                        // selects the old one.
                        val isOpenNewRankMatch = SchemeURIWrapper.getInt(uri, "is_new") != 0
                        GameUtils.rankMatch(
                            context, currency, isOpenNewRankMatch, gameId, gameTag, from
                        )
                    }
                    HOST_OPEN_CREATE_FAMILY -> {
                        CreateFamilyActivity.open(context)
                    }
                    HOST_OPEN_POST_DETAIL -> {
                        val fid = SchemeURIWrapper.getLong(uri, "fid")
                        val cid = SchemeURIWrapper.getLong(uri, "cid")
                        // The comment-focused flag is true only when cid is positive, and cid is
                        // forwarded as well.
                        PostDetailsActivity.open(context, fid, tmpFrom, null, cid > 0L, cid = cid)
                    }
                    HOST_HOME_TAB -> {
                        // During MainActivity's own start-up no screen is opened. The ids are only
                        // stored in TabData, and a value of zero or less leaves the previous one
                        // in place.
                        if (isMainInit) {
                            val mainTabId = SchemeURIWrapper.getInt(uri, "main_tab_id")
                            val mainKindId = SchemeURIWrapper.getInt(uri, "main_kind_id")
                            if (mainTabId > 0)
                                TabData.main_tab_id = mainTabId
                            if (mainKindId > 0)
                                TabData.main_kind_id = mainKindId
                        } else {
                            if (context !is MainActivity) {
                                // From any other screen the original URL is passed to
                                // MainActivity.open, so the home tab is chosen there rather than
                                // here.
                                MainActivity.open(context, url, false)
                            } else {
                                val mainTabId = SchemeURIWrapper.getInt(uri, "main_tab_id")
                                val mainKindId = SchemeURIWrapper.getInt(uri, "main_kind_id")
                                context.openHomeTab(mainTabId, mainKindId)
                            }
                        }
                    }
                    HOST_MAIN_TAB -> {
                        val tab = SchemeURIWrapper.getInt(uri, "tab")
                        // The tab change is delivered by event, so it reaches whichever subscriber
                        // is registered, not just the calling screen.
                        EventBus.getDefault().post(MainUpdateTabAndFinshEvent(tab, 0))
                    }

                    HOST_OPEN_SETTING -> {
                        SetingsActivity.open(context)
                    }
                    HOST_OPEN_MEDAL -> {
                        // Resolves to the configured medal URL and routes it again; a missing
                        // config or URL ends at the empty check.
                        val newMedalConfig = LiveConfig.getLiveConfig().new_medal_config
                        openActivityByUrl(context, newMedalConfig?.url)
                    }
                    JUMP_SEE_ME -> {
                        VisitedMemberActivity.open(context)
                    }
                    HOST_OPEN_FAMILY_MEMBER_LIST -> {
                        val fid = SchemeURIWrapper.getLong(uri, "fid")
                        FamilyMemberListActivity.open(context, fid)
                    }
                    HOST_OPEN_FAMILY_MISSION -> {
                        val fid = SchemeURIWrapper.getLong(uri, "family_id")
                        FamilyMissionListActivity.open(context, fid)
                    }
                    HOST_OPEN_WINDOW -> {
                        val external = SchemeURIWrapper.getInt(uri, "external")
                        // need_user_info is read with getIntDefault1, unlike the other integers,
                        // which use getInt.
                        val need_user_info = SchemeURIWrapper.getIntDefault1(uri, "need_user_info")
                        var open_url = SchemeURIWrapper.getString(uri, "url")
                        val fullscreen = SchemeURIWrapper.getInt(uri, "fullscreen")
                        val bg_clear = SchemeURIWrapper.getInt(uri, "bg_clear") //是否透明
                        val other_info = SchemeURIWrapper.getString(uri, "other_info")
                        val ratioStr = SchemeURIWrapper.getString(uri, "aspect_ratio")
                        val close_current = SchemeURIWrapper.getInt(uri, "close_current") //是否关闭当前的webview
                        val alert_h_ratio = SchemeURIWrapper.getFloat(uri, "alert_h_ratio") //是否弹窗高度比例
                        // The outer URI's parser treats "#..." as the outer link's fragment, so it
                        // is cut off from the url parameter; appending it here restores the inner
                        // page's anchor.
                        if (uri.fragment != null) {
                            open_url += "#" + uri.fragment
                        }
                        // Merge order matters: keys from the other_info query come first and the
                        // otherInfoJson argument overwrites matching keys. For example,
                        // {"a":1,"loading":1} and {"a":2} give {"a":2,"loading":1}.
                        val otherInfoBody = JSONObject()
                        if (!other_info.isNullOrEmpty()) {
                            // A malformed other_info is ignored, leaving only the caller's keys in
                            // the body.
                            try {
                                val temp = JSONObject(other_info)
                                for (key in temp.keys()) {
                                    otherInfoBody.put(key, temp.opt(key))
                                }
                            } catch (e: Exception) {
                            }
                        }
                        otherInfoJson?.let {
                            // This local it shadows the lambda parameter and holds the key
                            // iterator, while values are read from otherInfoJson directly.
                            val it = it.keys()
                            it?.forEach { key ->
                                otherInfoBody.put(key, otherInfoJson.opt(key))
                            }
                        }
                        if (!open_url.isNullOrEmpty()) {
                            // A "?" or "&" is chosen by whether the url already has a query.
                            // Uri.encode leaves the listed JSON punctuation literal and escapes
                            // the rest, such as spaces.
                            val open_final_url =
                                if (open_url.contains("?")) {
                                    "$open_url&other_info=${Uri.encode(otherInfoBody.toString(), "{}[]\":,")}"
                                } else
                                    "$open_url?other_info=${Uri.encode(otherInfoBody.toString(), "{}[]\":,")}"
                            // loading is read from the raw other_info only, not from the merged
                            // body. A missing or invalid other_info makes the JSONObject
                            // constructor throw, which yields 0.
                            val needLoading = try {
                                JSONObject(other_info ?: "").optInt("loading")
                            } catch (e: Exception) {
                                0
                            }
                            openWindow(
                                open_final_url,
                                need_user_info,
                                external,
                                context,
                                fullscreen,
                                ext,
                                bg_clear,
                                ratioStr,
                                alert_h_ratio,
                                close_current,
                                needLoading
                            )

                            // The current screen is finished here only for fullscreen 0 or 1. The
                            // sheet modes close windows through CloseWindowEvent inside openWindow
                            // instead, and the main, login and live room screens are never
                            // finished.
                            if ((fullscreen == 0 || fullscreen == 1) && close_current == 1) {
                                if (context is Activity && context !is MainActivity && context !is LoginActivity && context !is BaseLiveRoomActivity) {
                                    context.finish()
                                }
                            }
                        }
                    }
                    HOST_CREATE_POST -> {
                        val topicId = SchemeURIWrapper.getLong(uri, "simple_topic_id")
                        val topicName: String? = SchemeURIWrapper.getString(uri, "simple_topic_name")
                        val from: String? = SchemeURIWrapper.getString(uri, "from")
                        val imgUrlsStr: String? = SchemeURIWrapper.getStringAfterDecode(uri, "img_urls")
                        val imgUrls = if (!imgUrlsStr.isNullOrEmpty())
                            // The decoded img_urls text is parsed into ImgUrlJson items; an empty
                            // list is turned into null so that the post screen gets no images
                            // rather than an empty list.
                            JSON.parseArray(imgUrlsStr, ImgUrlJson::class.java).let {
                                if (it.isNotEmpty()) {
                                    it
                                } else {
                                    null
                                }
                            }
                        else
                            null
                        // Missing topic name and from are replaced by empty strings before the
                        // call.
                        PostCreateActivity.open(
                            context, topicId, topicName ?: "", from
                                ?: "", null, "", imgUrls as ArrayList<ImgUrlJson>?
                        )
                    }
                    HOST_OPEN_TOPIC -> {
                        val tid = SchemeURIWrapper.getLong(uri, "tid")
                        TopicDetailsActivity.open(context, tid, tmpFrom)
                    }
                    HOST_OPEN_IMP -> {
                        EditInfoActivity_V3.open(context)
                    }
                    OPEN_IDENTIF_TIP -> {
                        // The cast requires an Activity; this host assumes the caller is one.
                        IdentifyTipSheet(context as Activity).showOption()
                    }
                    HOST_STORE -> {
                        val tab = SchemeURIWrapper.getInt(uri, "tab")
                        // An empty source is reported as "web" to the store screen.
                        val storeFrom = tmpFrom.ifEmpty {
                            "web"
                        }
                        ShopBagActivity.open(context, storeFrom, tab)
                    }
                    JUMP_PRIVACY_SETTING -> {
                        PrivacySettingActivity.open(context)
                    }
                    HOST_OPEN_CREATE_ROOM -> {
                        OpenRoomUtils.openCreateRoom(context)
                    }
                    HOST_OPEN_FAMILY_INVITE -> {
                        val family_id = SchemeURIWrapper.getLong(uri, "family_id")
                        val type = SchemeURIWrapper.getInt(uri, "type")
                        val role = SchemeURIWrapper.getInt(uri, "role")
                        val gid = SchemeURIWrapper.getLong(uri, "group_id")
                        // The invite data is packed into a FamilyBaseInfoJson; the other arguments
                        // to AddMemberActivity are fixed for this host.
                        val base = FamilyBaseInfoJson().also {
                            it.family_id = family_id
                            it.type = type
                            it.role = role
                        }
                        AddMemberActivity.open(context, gid, base, null, 1, null, null, "task_go")
                    }
                    HOST_OPEN_LUDOTAB_MATCH -> { //打开ludo拉条并且自动匹配
                        // While a Ludo game is running, a toast is shown and the whole call
                        // returns before the tab is opened or the room is left.
                        if ((RoomInstance.getInstance() as BaseRoomInstance).isInLudoGame()) {
                            ToastUtil.showLENGTH_SHORT(R.string.Ludo_isGameing)
                            return
                        }
                        val gameFrom = SchemeURIWrapper.getString(uri, "from") //来源判断是非从ludo入口维系进入
                        // Outside the game activity and with no GameService callback, the Ludo tab
                        // is requested by event; otherwise GameHandler opens it directly.
                        if (context !is LiveGameActivity && GameService.gameCallback == null) {
                            EventBus.getDefault().post(OpenLudoTabAndMatchEvent(gameFrom))
                        } else {
                            GameHandler.openLudoTab(gameFrom)
                        }
                        // After the tab request, the current room is left: liveQuit runs first,
                        // and exit follows it.
                        RoomInstance.getInstance()
                            .liveQuit(RoomInstance.getInstance().roomId, true, false, null)
                        RoomInstance.getInstance().exit()
                    }
                    JUMP_WEEKLY_CARD -> {
                        val from = SchemeURIWrapper.getString(uri, "from")
                            ?: ""
                        // Like the identity tip host, this casts the context to Activity; from
                        // defaults to an empty string.
                        ChipActivitySheet(context as Activity, from).showOption()
                    }
                    JUMP_FIRST_CHARGE_VIEW -> {//触发首冲
                        val from = SchemeURIWrapper.getString(uri, "from")
                            ?: ""
                        // The countdown request is bound to the context's lifecycle through
                        // RxLifecycleUtil, so its reply is tied to that screen.
                        val observable = RoomLiveApi().getRechargeCountDown()
                            .compose(RxLifecycleUtil.bindUntilEvent<FirstChargeInfoJson>(context) as Observable.Transformer<FirstChargeInfoJson, FirstChargeInfoJson>)
                        observable.mainThread()
                            .progressSubscribe({
                                // Opens the first_charge_page_url from the reply by routing it
                                // again, carrying from along; a null URL stops at the empty check.
                                openActivityByUrl(context, it?.first_charge_page_url, from = from)
                            })
                    }
                }
            }
        }
    }

    /**
     * The app's own web hosts, as its pages' links name them (OpenActivity2Utils, OpenActivityUtils,
     * BroadcastBannerAdapter, ServerHelper.h5TestServer).
     */
    private val ownWebHosts = arrayOf("activity-web.example", "version-web.example", "version-web-test.example", "web.example", "web-test.example", "h5-test.example")

    /**
     * True when url's host is one of the app's own: its web hosts, its servers (ServerConstants) or a
     * subdomain of either, or the host of the live.server setting that the API goes to. Only their
     * pages get the user's header.
     */
    private fun isOwnHost(url: String): Boolean {
        // Any URL that okhttp cannot parse as http or https, such as a custom scheme, counts as
        // not own.
        val host = url.toHttpUrlOrNull()?.host ?: return false
        // When the live.server property is unset, both sides of the test become null, and since
        // host is never null the test fails.
        if (host == System.getProperty("live.server")?.toHttpUrlOrNull()?.host) return true
        // A host matches exactly or as a subdomain, so "a.b.c" matches "b.c". The required dot
        // means "xb.c" does not match "b.c".
        return (ownWebHosts + ServerConstants.serverList + ServerConstants.successServer + ServerConstants.default_server)
            .any { host == it || host.endsWith(".$it") }
    }

    /***
     * external: 1-浏览器打开 其他打开webview
     */
    private fun openWindow(
        openUrl: String,
        need_user_info: Int,
        external: Int,
        context: Context,
        fullscreen: Int,
        ext: String = "",
        bg_clear: Int,
        aspect_ratio: String? = "",
        alert_h_ratio: Float? = null,
        close_current: Int = 0,
        needLoading: Int = 0
    ) {
        // The parameter is shadowed by a var so that the header and success rewrites can replace
        // the URL.
        var openUrl = openUrl
        // Only http(s) targets can get the user header or open in the system browser; any other
        // target goes straight to a sheet or WebActivity.
        if (!TextUtils.isEmpty(openUrl) && openUrl.startsWith("http")) {
            // The header is added only when both the flag is 1 and the host passes isOwnHost.
            if (need_user_info == 1 && isOwnHost(openUrl)) {
                openUrl = ServerHelper.getHeaderUrl(openUrl, context)
            }
            // external 1 hands the rewritten URL to the system through ACTION_VIEW. Any exception,
            // such as no app to handle it, is swallowed and nothing opens.
            if (1 == external) {
                try {
                    openUrl = ServerConstants.getSuccessUrl(openUrl)
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)))
                } catch (e: Exception) {
                }
            } else {
                // fullscreen selects the container: 2 is the bottom WebSheet with alert_h_ratio, 3
                // and 5 are centered sheets, and every other value opens WebActivity.
                if (fullscreen == 2) {
                    if (context is Activity) {
                        if (close_current == 1) {
                            // CloseWindowEvent is posted before the new sheet is shown, so
                            // existing windows subscribed to it close first.
                            EventBus.getDefault().post(CloseWindowEvent())
                        }
                        WebSheet(context, openUrl, ext, bg_clear, alert_h_ratio).showOption()
                    }
                } else if (fullscreen == 3) {
                    // The ratio is height divided by width: {"width":300,"height":450} gives 1.5.
                    // A null or unparsable aspect_ratio keeps 1.
                    var ratio = 1f
                    try {
                        val ratioJson = JSONObject(aspect_ratio)
                        ratio = ratioJson.optInt("width").let {
                            ratioJson.optInt("height").toFloat() / it
                        }.toFloat()
                    } catch (e: Exception) {
                    }
                    //弹出的居中webview 传入height的值
                    if (context is Activity) {
                        if (close_current == 1) {
                            EventBus.getDefault().post(CloseWindowEvent())
                        }
                        WebCenterSheet(context, openUrl, ratio).showOption()
                    }
                } else if (fullscreen == 5) {
                    // Computes the ratio the same way as case 3, but the centered sheet also
                    // receives mode 5 and the needLoading flag.
                    var ratio = 1f
                    try {
                        val ratioJson = JSONObject(aspect_ratio)
                        ratio = ratioJson.optInt("width").let {
                            ratioJson.optInt("height").toFloat() / it
                        }.toFloat()
                    } catch (e: Exception) {
                    }
                    //弹出的居中webview 传入height的值
                    if (context is Activity) {
                        if (close_current == 1) {
                            EventBus.getDefault().post(CloseWindowEvent())
                        }
                        WebCenterSheet(context, openUrl, ratio, 5, needLoading).showOption()
                    }
                } else {
                    // The close event is only sent from an Activity context; WebActivity itself
                    // opens from any context.
                    if (context is Activity && close_current == 1) {
                        EventBus.getDefault().post(CloseWindowEvent())
                    }
                    WebActivity.open(context, openUrl, ext, fullscreen)
                }
            }
        } else {
            // For a non-http target, only fullscreen 2 uses a sheet, and here without
            // alert_h_ratio. Any other value opens WebActivity, which also gets needLoading.
            if (fullscreen == 2) {
                if (context is Activity) {
                    if (close_current == 1) {
                        EventBus.getDefault().post(CloseWindowEvent())
                    }
                    WebSheet(context, openUrl, ext, bg_clear).showOption()
                }
            } else {
                WebActivity.open(context, openUrl, ext, fullscreen, needLoading)
            }
        }
    }


}
