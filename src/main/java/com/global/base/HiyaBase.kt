/*
 * Acts as a process-wide switchboard through which code in this package reaches features
 * implemented elsewhere, without depending on them directly. Each capability is a nullable
 * function-typed var that another module assigns. Most have a wrapper function of the same or
 * similar name that calls the hook with `?.invoke` and returns false, 0, 0L, "", null or Unit when
 * the hook is unset. Data goes from the caller through the wrapper into the hook lambda, and any
 * result comes back the same way. Hooks must be assigned before the first call; until then a
 * wrapper quietly does nothing or returns its default.
 */
package com.global.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.global.base.account.OnTokenChangedListener
import com.global.base.json.account.MemberJson
import com.global.base.json.dress.DressQuickMsgJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.img.ImageJson
import com.global.base.json.live.AppAnimJson
import com.global.base.json.live.BDInviteJson
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.ChatGroupJson
import com.global.base.json.live.ChatGroupMsgJson
import com.global.base.json.live.FraudConfigJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.live.LiveConfigJson
import com.global.base.json.live.MissionActiJson
import com.global.base.json.live.PkRoomShareResultJson
import com.global.base.json.live.RoomJson
import com.global.base.json.live.RoomTypesAssetsItem
import com.global.base.json.live.ThemeAssets
import com.global.base.json.live.UserBannerJson
import com.global.base.view.BaseParentActivity
import com.global.live.base.BaseFragment
import com.global.live.event.AriPushEvent
import com.global.live.event.BroadCastInRoomInviteEvent
import com.global.live.event.FirstRechargeSuccessEvent
import com.global.live.push.event.ChatInsertEvent
import com.global.live.ui.auth.event.LogoutEvent
import com.global.live.ui.game.event.OpenLudoTabAndMatchEvent
import com.global.live.ui.group.GroupMsgInsertEvent
import com.global.live.ui.group.MvpMsgEvent
import com.global.live.ui.live.event.ShowAppScore
import com.global.live.ui.video.VideoMatchFailEvent
import com.global.live.widget.BaseMlWebView
import com.global.live.widget.BaseWebGameSheet
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.sheet.BottomWrapSheet
import com.youth.banner.adapter.BannerAdapter

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object HiyaBase {

    /**
     * Room type codes. These are plain vals, not const, so Java reads them through getters such as
     * getTYPE_GAME() on INSTANCE rather than as compile-time constants.
     */
    val TYPE_GAME: Int = 1000//游戏房
    val TYPE_2P: Int = 100
    val TYPE_SING: Int = 1001//唱歌
    val TYPE_PARTY: Int = 2//派对房

    /**
     * Codes 1002 to 1008 are consecutive and all distinct from 2, 100 and 1000 to 1001. A new code
     * must not reuse any of them, or two room types become indistinguishable.
     */
    val TYPE_COFF: Int = 1002//咖啡馆
    val TYPE_STORE: Int = 1003//商店
    val TYPE_HOUSE_OLD: Int = 1004
    val TYPE_HOUSE: Int = 1005
    val TYPE_DATING: Int = 1006
    val TYPE_WEDDING: Int = 1007//婚姻中心
    val TYPE_BIRTHDAY: Int = 1008//生日宴会厅

    /**
     * Lowercase tag strings. Comparing them with == is case-sensitive, so "Ludo" does not match
     * TAG_LUDO.
     */
    val TAG_DOMINO = "domino"
    val TAG_LUDO = "ludo"
    val TAG_BINGO = "bingo"
    val TAG_UNO = "uno"
    val LIVE_SOURCE = "hiya"

    /**
     * Every hook below starts as null and stays null until some other module assigns it.
     * Reassigning a hook replaces the previous lambda for all later callers.
     */
    var openCreateRoom: ((Context) -> Unit)? = null
    var openAndMatch: ((OpenLudoTabAndMatchEvent, BaseParentActivity?) -> Unit)? = null
    /**
     * Every parameter after context is nullable. The wrapper openAddMemberActivity defaults each
     * of them to null, so the hook must accept an all-null call.
     */
    var openAddMemberActivity: ((context: Context, group_id: Long?, family_info: FamilyBaseInfoJson?, group_info: ChatGroupJson?, type: Int?, family_id: Long?, selectMember: ArrayList<MemberJson>?, from: String?) -> Unit)? = null
    var openLiveShopActivity: ((context: Context, from: String?, currentItem: Int, isShowBuy: Int, member: MemberJson?) -> Unit)? = null
    /**
     * Has the same signature as openUserActivity, but it is a separate slot. Assigning one does
     * not make the other work.
     */
    var UserDetails3ActivityOpen: ((context: Context, id: Long, from: Int?, position: Int?, tab: Int, from_post_id: Long) -> Unit)? = null
    /**
     * Duplicates the signature of openFamilyDetailsActivity. Each slot is backed by its own
     * wrapper and must be assigned on its own.
     */
    var familyDetailsActivityOpen: ((context: Context, family_id: Long?, from: String?, room_id: Long?, invite_mid: Long?) -> Unit)? = null
    var bdInviteSheet: ((activity: Activity, inviteJson: BDInviteJson) -> Unit)? = null
    /**
     * Read through lastRoomClickTime(), which yields 0L while this is unset.
     */
    var lastRoomClickTime: (() -> Long)? = null
    /**
     * Takes room_type as Int?, while getRoomThemeTypeAssets below takes Long?, so callers holding
     * one kind must convert to the other.
     */
    var getRoomTypeAssets: ((room_type: Int?, game_tag: String?) -> RoomTypesAssetsItem?)? = null
    var getRoomThemeTypeAssets: ((room_type: Long?) -> ThemeAssets?)? = null
    var adjustEventUtilsSendGiftSend: (() -> Unit)? = null
    var setIsFirstConfig: ((isFirst: Boolean) -> Unit)? = null
    /**
     * Read through upStatus(), isRemindMeMic() and remindGiftId(). Each of these turns an unset
     * hook into the empty string.
     */
    var upStatus: (() -> String)? = null
    var isRemindMeMic: (() -> String)? = null
    var remindGiftId: (() -> String)? = null
    var softInputHeight: (() -> Int)? = null
    var isLoading: (() -> Boolean)? = null
    var minDelayTime: (() -> Int)? = null
    var isShowFloating: ((activity: Activity) -> Boolean)? = null

    /**
     * getMid() gets the id from this hook's MemberJson, while getId() uses getUserId. The two can
     * disagree if the hooks are backed by different state.
     */
    var getUser: (() -> MemberJson?)? = null
    var setUser: ((user: MemberJson?) -> Unit)? = null
    var login: ((Context?) -> Boolean)? = null
    var getUserId: (() -> Long?)? = null

    /**
     * Returns Unit, so header fields can reach the caller only by being written into the
     * jsonObject passed in.
     */
    var fillHeaderInfo: ((jsonObject: JSONObject, fromWeb: Boolean?) -> Unit)? = null
    var getHeaderInfo: (() -> String)? = null
    var getWebHeaderInfo: ((context: Context) -> String?)? = null
    var checkIsSplashActivity: ((ctx: Context) -> Boolean)? = null
    var checkIsReSplashActivity: ((ctx: Context) -> Boolean)? = null
    var openVideoRoom: ((Context, Int?) -> Unit)? = null
    /**
     * ext and from are non-null here. The wrapper openActivityByUrl fills them with "" when the
     * caller omits them.
     */
    var openActivityByUrl: ((context: Context, url: String?, ext: String, from: String, otherInfoJson: JSONObject?, isMainInit: Boolean?) -> Unit)? = null
    var lastInRoomTime: (() -> Long)? = null
    var getWebView: ((Context) -> BaseMlWebView?)? = null
    var onPicResult: ((Intent?, BaseParentActivity?) -> Unit)? = null

    var videoMatchFailEvent: ((VideoMatchFailEvent, BaseParentActivity?) -> Unit)? = null
    var showAlertDialog: ((activity: Activity, message: String) -> Unit)? = null
    var getBannerMissionAdapter: ((list: MutableList<UserBannerJson>) -> BannerAdapter<UserBannerJson, RecyclerView.ViewHolder>?)? = null
    var getMlBannerAdapter: ((list: MutableList<LiveBannerJson>) -> BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>?)? = null
    //活动banner适配器 Home
    var getHomeBannerAdapter: ((list: MutableList<LiveBannerJson>) -> BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>?)? = null
    var isRtl: (() -> Boolean)? = null
    /**
     * The register and unregister hooks are separate. Unregistering only works if the unregister
     * hook has been assigned too.
     */
    var registerOnTokenChangedListener: ((OnTokenChangedListener?) -> Unit)? = null
    var unregisterOnTokenChangedListener: ((OnTokenChangedListener?) -> Unit)? = null
    /**
     * The event handlers in this group receive the activity as nullable, so each lambda must cope
     * with a null activity.
     */
    var firstRechargeSuccessEvent: ((firstRechargeSuccessEvent: FirstRechargeSuccessEvent, activity: BaseParentActivity?) -> Unit)? = null
    var broadCastInRoomInviteEvent: ((broadCastInRoomInviteEvent: BroadCastInRoomInviteEvent, activity: BaseParentActivity?) -> Unit)? = null
    var chatInsert: ((chatInsert: ChatInsertEvent, activity: BaseParentActivity?) -> Unit)? = null
    var groupInsert: ((groupInsert: GroupMsgInsertEvent, activity: BaseParentActivity?) -> Unit)? = null

    var getLiveConfig: (() -> LiveConfigJson?)? = null
    var rankMatch: ((context: Context, currency_mode: Int?, is_new: Boolean?, game_id: Long?, game_tag: String?, from: String?) -> Unit)? = null
    /**
     * inRoom is an optional callback handed to the hook unchanged. Whether and when it runs is
     * decided by the hook.
     */
    var openRoomUtilsOpenRoom: ((context: Context?, roomId: Long, from: String, ext: JSONObject?, roomJson: RoomJson?, inRoom: (() -> Unit)?) -> Unit)? = null
    var openWallet1: ((context: Context, from: String?, from_game: String?, from_room: Long?) -> Unit)? = null
    var isDressRoom: ((Context) -> Boolean)? = null
    var isLiveRoom: ((Context) -> Boolean)? = null
    var isGameRoom: ((Context) -> Boolean)? = null
    var isLiveVideoRoom: ((Context) -> Boolean)? = null
    var openDressRoom: ((context: Context, from: String, ext: String?, isJoin: Boolean?, isNewTask: Boolean?) -> Unit)? = null
    var openUserActivity: ((context: Context, id: Long, from: Int?, position: Int?, tab: Int, from_post_id: Long) -> Unit)? = null
    var openWallet: ((context: Context, from: String?, recharge_num: Long?, tab: Long?, fromPage: String?) -> Unit)? = null
    var openGuizu: ((context: Context, url: String?, from: String?) -> Unit)? = null
    var showRoomGreedySheet: ((activity: Activity, curItem: Int?, clickType: String?, url: String?, event_from: String?) -> BaseParentSheet?)? = null
    var showLogCenterSheet: ((activity: Activity, curItem: String?, clickType: String?) -> Unit)? = null
    var showShareGroupSheet: ((activity: Activity, share_url: String?, room_id: Long?, from: String?) -> Unit)? = null
    var openMediaBrowseActivity: ((context: Context, list: ArrayList<ImageJson>, position: Int?) -> Unit)? = null
    var openEditInfoActivity: ((context: Context, from: String?, type: Int?) -> Unit)? = null


    var openShopActivity: ((context: Context, from: String?, currentItem: Int, isShowBuy: Int, member: MemberJson?) -> Unit)? = null
    var openFamilyDetailsActivity: ((context: Context, family_id: Long?, from: String?, room_id: Long?, invite_mid: Long?) -> Unit)? = null
    /**
     * The hook returns a non-null sheet, but the wrapper showChatGroupSheet widens this to
     * nullable for the case where the hook is unset.
     */
    var showChatGroupSheet: ((activity: Activity, groupEnterJson: ChatGroupEnterJson) -> BaseParentSheet)? = null
    var isChatGroupActivity: ((Context) -> Boolean)? = null
    var isChatActivity: ((Context) -> Boolean)? = null
    var isPostDetailsActivity: ((Context) -> Boolean)? = null
    var isUserDetails3Activity: ((Context) -> Boolean)? = null
    /**
     * delayMillis is typed as String, not a number, so callers must format it before passing it.
     */
    var connectNotifyStrategyFailed: ((hostname: String, delayMillis: String) -> Unit)? = null
    var smartDnsInvalidCurrentIp: ((ip: String) -> Unit)? = null
    var isChatView: ((Context) -> Boolean)? = null


    var eventChatGroup: ((event: ChatGroupMsgJson) -> Unit)? = null
    var showSessionSheet: ((activity: Activity) -> Unit)? = null
    var isSessionFragment: ((BaseFragment) -> Boolean)? = null
    var firebaseLogEvent: ((eventName: String) -> Unit)? = null
    var mvpMsg: ((mvpMsgEvent: MvpMsgEvent, activity: BaseParentActivity?) -> Unit)? = null
    var getHeaderUrl: ((url: String, context: Context?) -> String?)? = null
    var sendEvent: ((value: Int?) -> Unit)? = null
    var webMessage: ((value: String?) -> Unit)? = null
    var setSoftInputHeight: ((height: Int?) -> Unit)? = null
    var syncSession: (() -> Unit)? = null
    var updateNetSpeed: ((speed: Long?) -> Unit)? = null
    var recordException: ((throwable: Throwable?) -> Unit)? = null

    var showAppScoreEvent: ((value: ShowAppScore?, activity: BaseParentActivity?) -> Unit)? = null

    var clearGroupRoomListener: (() -> Unit)? = null


    var liveVideoExit: (() -> Unit)? = null
    var liveVideoLeaveChannel: (() -> Unit)? = null
    /**
     * Returns Int?, so an unset hook and a hook that returns null both reach the caller as null.
     */
    var liveVideoIsJoin: (() -> Int?)? = null
    var liveVideoJoinVideo: (() -> Unit)? = null


    /**
     * No wrapper exists for these counters. Callers invoke them directly and must handle the null
     * hook themselves.
     */
    var _getChatCount: (() -> Int)? = null
    var _getWorkChatCount: (() -> Int)? = null
    var openPostCreateActivity: ((context: Context, audio_uri: Uri?) -> Unit)? = null


    /**
     * Returns a non-null BottomWrapSheet but has no wrapper, so callers get null from the safe
     * call if it is unset.
     */
    var showGiftInfo: ((context: Context, room_id: Long?, sendGift: (() -> Unit)?, keepGift: GiftUserJson?, giftId: Long?, uuid: String?, type: Int?, position: Int?, from: Int?, to: ArrayList<Long>?, if_lucky: Long?) -> BottomWrapSheet)? =
    null
    var showGiftInfo2: ((context: Context, room_id: Long?, keepGift: GiftUserJson?, from: String?, type: Int?, position: Int?, isPk: Boolean?, userList: ArrayList<Long>?) -> Unit)? =
    null
    var getRoomId: (() -> Long?)? = null
    /**
     * Backs getHeaderObject() and getHeaderObject_2().
     */
    var headerObject: (() -> JSONObject?)? = null
    var openAriTipSheet: ((activity: Activity, type: Int?) -> Unit)? = null
    var showPkRoomShareSheet: ((context: Context, shareJson: PkRoomShareResultJson?) -> Unit)? = null
    var getWebGameSheet: ((activity: Activity, url: String?, game_view: View?) -> BaseWebGameSheet)? = null
    var showMissionSheet: ((activity: Activity, missionStatusJson: MissionActiJson?) -> Unit)? = null

    var facetimeMatch: ((context: Context) -> Unit)? = null
    var facetimeHomepage: ((context: Context, callBack: (() -> Unit)?) -> Unit)? = null
    var showLiveUserSheet: ((activity: Activity, user: GiftUserJson?, type: Int?, from: String?) -> Unit)? = null
    var showQuickMesSheet: ((activity: Activity, list: ArrayList<DressQuickMsgJson>) -> Unit)? = null

    var destroyPayHandler: (() -> Unit)? = null
    /**
     * The hook behind createPayHandler. Its name differs from the wrapper's, so look for both
     * names when tracing payment calls.
     */
    var pagHandler: ((context: Context, productId: String, callback: PayCallback, from: String?) -> Unit)? = null
    var sheetUpdate: ((needUpdate: Boolean, activity: BaseParentActivity?) -> Unit)? = null

    var logoutEvent: ((logoutEvent: LogoutEvent, activity: BaseParentActivity?) -> Unit)? = null
    var ariPushEvent: ((ariPushEvent: AriPushEvent, activity: BaseParentActivity?) -> Unit)? = null

    var showLiveBottomLudoInviteSheet: ((activity: Activity, isLudoView: Boolean?) -> Unit)? = null
    var showAppAnimSheet: ((activity: Activity, data: AppAnimJson?) -> Unit)? = null
    var showChipActivitySheet: ((activity: Activity, spm: String) -> Unit)? = null
    var initShumei:((FraudConfigJson?) -> Unit)? = null

    var isPro: Boolean = false
    @JvmField
    var isSwitchYLM = false
    var isGame = false
    @JvmField
    var isCloseFirebase = false
    @JvmField
    var debug = false


    @JvmStatic
    fun getId(): Long? {
        return getUserId?.invoke()
    }

    @JvmStatic
    fun getHeaderObject(): JSONObject? {
        return headerObject?.invoke()
    }

    @JvmStatic
    fun fillHeaderInfo(jsonObject: JSONObject, fromWeb: Boolean = false) {
        fillHeaderInfo?.invoke(jsonObject, fromWeb)
    }

    @JvmStatic
    fun getHeaderInfo(): String {
        // An unset hook yields "", not null, so callers cannot tell "no header" apart from "hook
        // not assigned".
        return getHeaderInfo?.invoke() ?: ""
    }


    @JvmStatic
    fun checkIsSplashActivity(ctx: Context): Boolean {
        return checkIsSplashActivity?.invoke(ctx) ?: false
    }

    @JvmStatic
    fun checkIsReSplashActivity(ctx: Context): Boolean {
        return checkIsReSplashActivity?.invoke(ctx) ?: false
    }

    @JvmStatic
    fun getWebView(ctx: Context): BaseMlWebView? {
        return getWebView?.invoke(ctx)
    }

    /**
     * Calls the getUser() function, which invokes the getUser hook. The result is null when the
     * hook is unset or returns no user.
     */
    fun getMid(): Long? {
        return getUser()?.id
    }

    fun isSelf(id: Long?): Boolean {
        // Compares with ==, so isSelf(null) returns true whenever no user is available, because
        // null == null.
        return id == getMid()
    }

    fun getUser(): MemberJson? {
        return getUser?.invoke()
    }

    fun setUser(member: MemberJson) {
        setUser?.invoke(member)
    }

    /**
     * context defaults to null and is passed to the hook as is. An unset hook means "not logged
     * in".
     */
    fun isLogin(context: Context? = null): Boolean {
        return login?.invoke(context) ?: false
    }

    fun lastInRoomTime(): Long {
        return lastInRoomTime?.invoke() ?: 0L
    }

    fun minDelayTime(): Int {
        return minDelayTime?.invoke() ?: 0
    }

    fun openActivityByUrl(context: Context, url: String?, ext: String = "", from: String = "", otherInfoJson: JSONObject? = null, isMainInit: Boolean = false) {
        // When the hook is null, the elvis branch gives Unit, so the result matches a plain safe
        // call; the return does not carry any value.
        return openActivityByUrl?.invoke(context, url, ext, from, otherInfoJson, isMainInit) ?: Unit
    }

    fun isRtl(): Boolean {
        return isRtl?.invoke() ?: false
    }

    fun registerOnTokenChangedListener(onTokenChangedListener: OnTokenChangedListener?) {
        registerOnTokenChangedListener?.invoke(onTokenChangedListener)
    }

    fun unregisterOnTokenChangedListener(onTokenChangedListener: OnTokenChangedListener?) {
        unregisterOnTokenChangedListener?.invoke(onTokenChangedListener)
    }

    fun rankMatch(context: Context, currency_mode: Int? = null, is_new: Boolean? = null, game_id: Long? = null, game_tag: String? = null, from: String? = null) {
        return rankMatch?.invoke(context, currency_mode, is_new, game_id, game_tag, from) ?: Unit
    }

    fun openRoomUtilsOpenRoom(context: Context?, roomId: Long, from: String = "", ext: JSONObject? = null, roomJson: RoomJson? = null, inRoom: (() -> Unit)? = null) {
        return openRoomUtilsOpenRoom?.invoke(context, roomId, from, ext, roomJson, inRoom) ?: Unit
    }

    /**
     * from_room is non-null with a default of 0, so this wrapper never passes null for it to the
     * hook, whose parameter is Long?.
     */
    fun openWallet1(context: Context, from: String?, from_game: String? = null, from_room: Long = 0) {
        openWallet1?.invoke(context, from, from_game, from_room) ?: Unit
    }

    fun isDressRoom(context: Context): Boolean {
        return isDressRoom?.invoke(context) ?: false
    }

    fun lastRoomClickTime(): Long {
        return lastRoomClickTime?.invoke() ?: 0L
    }

    fun isLiveRoom(context: Context): Boolean {
        return isLiveRoom?.invoke(context) ?: false
    }

    fun isGameRoom(context: Context): Boolean {
        return isGameRoom?.invoke(context) ?: false
    }

    fun isLiveVideoRoom(context: Context): Boolean {
        return isLiveVideoRoom?.invoke(context) ?: false
    }

    /**
     * isJoin and isNewTask default to false, so the hook never receives null for them through this
     * wrapper.
     */
    fun openDressRoom(context: Context, from: String = "", ext: String? = null, isJoin: Boolean = false, isNewTask: Boolean = false) {
        openDressRoom?.invoke(context, from, ext, isJoin, isNewTask)
    }

    /**
     * Defaults are sentinels: 0 for the ids and -1 for from, position and tab.
     * openUserActivity(ctx) therefore invokes the hook with (ctx, 0, -1, -1, -1, 0).
     */
    fun openUserActivity(
        context: Context,
        id: Long = 0,
        from: Int? = -1,
        position: Int? = -1,
        tab: Int = -1,
        from_post_id: Long = 0
    ) {
        openUserActivity?.invoke(context, id, from, position, tab, from_post_id)
    }


    /**
     * recharge_num and tab default to 0, while fromPage defaults to null.
     */
    fun openWallet(context: Context, from: String?, recharge_num: Long? = 0, tab: Long? = 0, fromPage: String? = null) {
        openWallet?.invoke(context, from, recharge_num, tab, fromPage)
    }

    fun openGuizu(context: Context, url: String?, from: String?) {
        openGuizu?.invoke(context, url, from)
    }

    fun setIsFirstConfig(isFirst: Boolean) {
        setIsFirstConfig?.invoke(isFirst)
    }

    /**
     * Returns null both when the hook is unset and when the hook itself returns null, and callers
     * cannot tell these two cases apart.
     */
    fun showRoomGreedySheet(activity: Activity, curItem: Int? = null, clickType: String? = null, url: String? = null, event_from: String? = null): BaseParentSheet? {
        return showRoomGreedySheet?.invoke(activity, curItem, clickType, url, event_from)
    }

    fun showLogCenterSheet(activity: Activity, curItem: String? = null, clickType: String? = null) {
        showLogCenterSheet?.invoke(activity, curItem, clickType)
    }

    fun showShareGroupSheet(activity: Activity, share_url: String?, room_id: Long?, from: String?) {
        showShareGroupSheet?.invoke(activity, share_url, room_id, from)
    }

    /**
     * position defaults to 0, so omitting it targets the first item of list.
     */
    fun openMediaBrowseActivity(context: Context, list: ArrayList<ImageJson>, position: Int = 0) {
        openMediaBrowseActivity?.invoke(context, list, position)
    }

    fun openEditInfoActivity(context: Context, from: String? = null, type: Int? = null) {
        openEditInfoActivity?.invoke(context, from, type)
    }

    fun upStatus(): String {
        return upStatus?.invoke() ?: ""
    }

    fun isRemindMeMic(): String {
        return isRemindMeMic?.invoke() ?: ""
    }

    fun remindGiftId(): String {
        return remindGiftId?.invoke() ?: ""
    }

    fun isLoading(): Boolean {
        return isLoading?.invoke() ?: false
    }

    /**
     * Both arguments default to null, so getRoomTypeAssets() with no arguments passes (null, null)
     * to the hook.
     */
    fun getRoomTypeAssets(room_type: Int? = null, game_tag: String? = null): RoomTypesAssetsItem? {
        return getRoomTypeAssets?.invoke(room_type, game_tag)
    }

    fun getRoomThemeTypeAssets(room_type: Long? = null): ThemeAssets? {
        return getRoomThemeTypeAssets?.invoke(room_type)
    }


    fun openAddMemberActivity(context: Context, group_id: Long? = null, family_info: FamilyBaseInfoJson? = null, group_info: ChatGroupJson? = null, type: Int? = null, family_id: Long? = null, selectMember: ArrayList<MemberJson>? = null, from: String? = null) {
        openAddMemberActivity?.invoke(context, group_id, family_info, group_info, type, family_id, selectMember, from)
    }

    /**
     * Uses the same defaults as openShopActivity but forwards to a different hook slot.
     */
    fun openLiveShopActivity(context: Context, from: String? = "", currentItem: Int = 0, isShowBuy: Int = 0, member: MemberJson? = null) {
        openLiveShopActivity?.invoke(context, from, currentItem, isShowBuy, member)
    }

    /**
     * `this.` makes the reference resolve to the property of the same name, not to this function.
     * The defaults match openUserActivity.
     */
    fun UserDetails3ActivityOpen(context: Context, id: Long = 0, from: Int? = -1, position: Int? = -1, tab: Int = -1, from_post_id: Long = 0) {
        this.UserDetails3ActivityOpen?.invoke(context, id, from, position, tab, from_post_id)
    }

    /**
     * from has no default but comes before defaulted parameters, so callers must supply it either
     * positionally or by name.
     */
    fun familyDetailsActivityOpen(context: Context, family_id: Long? = null, from: String?, room_id: Long? = 0, invite_mid: Long? = 0) {
        this.familyDetailsActivityOpen?.invoke(context, family_id, from, room_id, invite_mid)
    }


    fun openShopActivity(context: Context, from: String? = "", currentItem: Int = 0, isShowBuy: Int = 0, member: MemberJson? = null) {
        openShopActivity?.invoke(context, from, currentItem, isShowBuy, member)
    }

    fun openFamilyDetailsActivity(context: Context, family_id: Long? = null, from: String?, room_id: Long? = 0, invite_mid: Long? = 0) {
        openFamilyDetailsActivity?.invoke(context, family_id, from, room_id, invite_mid)
    }

    /**
     * The return type is widened to nullable, so callers must handle null even though the hook's
     * own type is non-null.
     */
    fun showChatGroupSheet(activity: Activity, groupEnterJson: ChatGroupEnterJson): BaseParentSheet? {
        return showChatGroupSheet?.invoke(activity, groupEnterJson)
    }

    fun showSessionSheet(activity: Activity) {
        showSessionSheet?.invoke(activity)
    }

    fun webMessage(data: String?) {
        webMessage?.invoke(data)
    }

    /**
     * `this.` names the property of the same name. The answer is false when the hook is unset.
     */
    fun isSessionFragment(fragment: BaseFragment): Boolean {
        return this.isSessionFragment?.invoke(fragment) ?: false
    }

    /**
     * from defaults to "live", the one wrapper here whose default is a non-empty string. The call
     * forwards to the pagHandler hook.
     */
    fun createPayHandler(context: Context, productId: String, callback: PayCallback, from: String? = "live") {
        return pagHandler?.invoke(context, productId, callback, from) ?: Unit
    }

    /**
     * Calls the destroyPayHandler hook if set; otherwise nothing happens.
     */
    fun destroyPayHandler() {
        return destroyPayHandler?.invoke() ?: Unit
    }

    fun isChatActivity(context: Context): Boolean {
        return isChatActivity?.invoke(context) ?: false
    }

    fun isChatGroupActivity(context: Context): Boolean {
        return isChatGroupActivity?.invoke(context) ?: false
    }

    fun isPostDetailsActivity(context: Context): Boolean {
        return isPostDetailsActivity?.invoke(context) ?: false
    }

    fun isUserDetails3Activity(context: Context): Boolean {
        return isUserDetails3Activity?.invoke(context) ?: false
    }

    /**
     * The config can be null and is passed through unchanged for the hook to handle.
     */
    fun initShumei(value: FraudConfigJson?) {
        return initShumei?.invoke(value) ?: Unit
    }

    /**
     * Property forms of getMid, getId and getUser, for callers that read them as properties.
     */
    @get:JvmName("midValue")
    val mid: Long?
        get() = getMid()

    @get:JvmName("idValue")
    val id: Long?
        get() = getId()

    /**
     * The default getter name getUser() would clash with the getUser() function, which is why it
     * is renamed to userValue.
     */
    @get:JvmName("userValue")
    val user: MemberJson?
        get() = getUser()

    /**
     * Same answers as isRtl, getHeaderObject and isRemindMeMic.
     */
    @get:JvmName("isRtl2Value")
    val isRtl_2: Boolean
        get() = isRtl()

    /**
     * The property isRtl_2 would get a JVM getter named isRtl_2(), matching this function. Its
     * getter is therefore renamed to isRtl2Value so both can exist.
     */
    fun isRtl_2(): Boolean = isRtl()

    /**
     * Delegates to getHeaderObject(), so it returns null whenever the headerObject hook is unset.
     */
    fun getHeaderObject_2(): JSONObject? = getHeaderObject()

    /**
     * Delegates to isRemindMeMic(), so an unset hook yields "".
     */
    fun isRemindMeMic_2(): String = isRemindMeMic()
}
