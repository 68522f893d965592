/*
 * Shows a bottom sheet where the user picks a gift from paged tabs and one or more recipients from
 * an avatar strip, then sends it and reacts to the server's status. show(...) deep-copies the
 * GiftUserJson on an IO coroutine, works out the starting tab and selection from its arguments or
 * from values cached in RoomInstance, and then calls show() on the main thread. onSheetCreate then
 * builds the pages (the server tabs plus a trailing backpack page), the count chips and the member
 * list, and registers with EventBus; onSheetDismiss unregisters. Cell clicks arrive as
 * ClickGiftEvent and update curGift and the tip, banner, VIP and noble panels. The send button
 * runs sendGift and then handleSendResult. The companion fields and RoomInstance (sendCount,
 * clickPage, clickIndex, sendGiftUser, sendAllMic) carry the selection from one opening of the
 * sheet to the next, and onDetachedFromWindow writes the page and index back.
 */
package com.global.live.ui.gift

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.AriInfoJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftLevelResult
import com.global.base.json.live.GiftListJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.LiveGiftBannerJson
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.base.view.BaseParentActivity
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.background.AppInstances
import com.global.live.common.HiyaConstants
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.event.ClickGiftEvent
import com.global.live.event.ComboGiftEvent
import com.global.live.event.GiftSelectMemberEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.gift.view.LuckyGiftLayout
import com.global.live.ui.gift.view.adapter.BlindOpenGiftsAdapter
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.event.ChargeSuccessEvent
import com.global.live.ui.live.event.RefreshWearEvent
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.ui.live.gift.ChargeRuleUtils
import com.global.live.ui.live.view.GuideGiftSendView
import com.global.live.ui.live.width.LiveGiftView
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.RtlEditText
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.global.live.widget.sheet.BottomWrapSheet
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.LiveAvatarView
import com.solvevio.common.PathManager
import com.solvevio.util.AndroidPlatformUtil
import com.solvevio.util.MD5Utils
import com.xl.basic.coreutils.log.XLLog
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.layout_live_gift_sheet.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bottom sheet for choosing and sending gifts in a live room.
 */
class LiveGiftSheet constructor(
    context: Context,
    val from: String?,
    val toUserId: Long? = 0L,
    midList: ArrayList<Long>? = arrayListOf(),
    val fid: Long? = 0,
    var banners: Map<Long, LiveGiftBannerJson>? = null,
    var postTopicList: List<Long>? = null
) : BottomWrapSheet(context),
    View.OnClickListener{

    /**
     * The forms the callers use: the banner map under the names giftIdBannerMap, banner_map and
     * gift_id_banner_map, the post fid and topics as post_fid and topic_ids, the chat peer as
     * to_uid.
     */
    constructor(context: Context, from: String?, giftIdBannerMap: Map<Long, LiveGiftBannerJson>?) :
            this(context, from, banners = giftIdBannerMap)

    /**
     * Passes giftFrom on as from, and passes the post id and topic ids unchanged into fid and
     * postTopicList, which sendGift later includes in the request; toUserId stays 0 and midList
     * stays empty.
     */
    constructor(
        context: Context,
        giftFrom: String?,
        post_fid: Long?,
        banner_map: Map<Long, LiveGiftBannerJson>?,
        topic_ids: List<Long>?
    ) : this(context, giftFrom, fid = post_fid, banners = banner_map, postTopicList = topic_ids)

    /**
     * midList is non-null here. fid stays 0 and postTopicList stays null, so a send made through
     * this form carries no post context.
     */
    constructor(
        context: Context,
        from: String?,
        to_uid: Long? = 0L,
        midList: ArrayList<Long> = arrayListOf(),
        gift_id_banner_map: Map<Long, LiveGiftBannerJson>?
    ) : this(context, from, to_uid, midList, banners = gift_id_banner_map)

    /**
     * A null argument becomes an empty list, so addAvatarView can call contains and isEmpty
     * without null checks. An empty list is what lets the first avatar be preselected outside the
     * presenter and notice paths.
     */
    val midList: ArrayList<Long> = midList ?: arrayListOf()

    /**
     * Shared by every instance rather than per sheet. onSheetDismiss resets IS_SHOW, but curView,
     * isBag and curGift keep their last values.
     * curView and curGift live in the companion object, so the selected cell and gift are shared by
     * every instance of this sheet and stay set after it is dismissed.
     * Other code can read whether a sheet is open and which gift is selected without holding a
     * reference to one.
     */
    companion object {
        // show(...) sets this to true before the parsing coroutine runs, so it already reads true
        // while the sheet is still being prepared; only onSheetDismiss resets it.
        var IS_SHOW: Boolean = false
        // eventClickGift clears isSelected on the previous cell before it stores the new one, so
        // at most one cell through this field stays highlighted; onDetachedFromWindow sets it to
        // null.
        var curView: LiveGiftView? = null

        // The backpack button and the backpack page set this to true, and any server tab sets it
        // to false. sendGift does not read it: it works out is_bag from the pager position.
        var isBag = false       //是否是背包礼物
        // Replaced by click events, page changes, search results and refreshGift. sendGift,
        // handleSendResult, setCntData and checkIsVipOrAriGift all read it, so whichever of these
        // wrote last decides what gets sent.
        var curGift: GiftJson? = null       //当前聚焦的礼物jsonbean

        // Lets Java callers reach the flag as a static method on the class, without going through
        // Companion.
        @JvmStatic
        fun isShow(): Boolean {
            return IS_SHOW
        }
    }

    /**
     * Stays -1 until a cell is clicked. A backpack item of type 1 stores the event index minus
     * one, so index 3 gives 2; other cells store the index as is.
     */
    var sendGiftIndex: Int = -1
    /**
     * Starts at 1000 and is the fallback when no tab exists. Search and clear compare it with each
     * GiftDataJson.tab_id to find which tab's list to replace, and refreshGift uses it to choose
     * the list to filter.
     */
    var curTabId = 1000
    var curSelectLine: View? = null     //当前选中的分页标志
    var guideView: ImageView? = null
    /**
     * Only the value 2 has an effect: it shows the guide bubble over the send button, adds
     * dur_new_user_popup to the analytics and request, and preselects up to five avatars. A
     * successful send sets it back to 0.
     */
    var isNeedShowGuide = 0
    /**
     * Filled only by refreshGift, with the status-filtered copy of the list for the current tab.
     */
    var giftList: ArrayList<GiftJson>? = null   //当前tab礼物列表数据，不包含星球榜礼物
    var star_list: ArrayList<GiftJson>? = null      //星球礼物列表
    /**
     * Holds the last server search result; onSearchResult marks each entry with ext_type 1 before
     * storing it.
     */
    var star_list_search: ArrayList<GiftJson>? = null
    /**
     * sendGift copies this into RoomInstance. On the next opening, addAvatarView reads that copy
     * to preselect every on-mic member for the presenter and notice entry points.
     */
    var sendAllMic = false   //全麦送是否默认选择全麦
    /**
     * Set to 1 while all-mic is on and to 0 when it is switched off; sendGift puts it in both the
     * request and jsonGift.
     */
    var send_type = 0
    /**
     * PannelAdapter sets this when it creates the view for the last (backpack) page.
     * onDetachedFromWindow searches its list to remember the index of the selected backpack gift.
     */
    var backPackLayout: GiftListLayout? = null

    /**
     * Cancelled both on dismiss and after a successful send.
     */
    var animY: ObjectAnimator? = null
    /**
     * Fades ll_send from 1 to 0 over 500 ms when a combo panel opens while this sheet stays up.
     * showTvSend cancels it and restores full alpha.
     */
    var hideTvSendAnimator: ObjectAnimator? = null
    /**
     * Display order of the avatar strip: entry i is drawn as child i of ll_avatar_container.
     * showAllLuckMemberIcon and the all-mic handler depend on this match when they look up views
     * by index.
     */
    var memberList = arrayListOf<MemberJson>()
    /**
     * The host plus every member on the regular and special mic lists; the all-mic toggle uses it
     * as the whole recipient set.
     */
    val micMemberList = arrayListOf<MemberJson>()

    var curIndex = 0      // 当前聚焦的index
    var curPage = 0       //当前聚焦的分页index
    var curSelectTabTextView: TextView? = null   //当前选中的分页
    /**
     * setFirstChargeData sets this when the server reports is_show. eventClickGift then shows the
     * first-charge row for plain gifts that have no banner.
     */
    var isFirstChargeShow: Boolean = false     //是否展示过首充dialog
    /**
     * Once true, coming back to the remembered page no longer calls refreshGift, and the backpack
     * page jumps to index 1 instead of RoomInstance.clickIndex.
     */
    var isJumpGift = false
    /**
     * The recipients. sendGift refuses to send when it is empty outside a chat, and both avatar
     * click handlers refuse to remove the last remaining member.
     */
    var curMemberList: ArrayList<MemberJson> = arrayListOf()
    /**
     * Set in onSheetCreate from whether the room detail has pk_new_info. It decides between the PK
     * and plain avatar builders and between the red/blue picker and the all-mic button.
     */
    var isInPk = false            //是否在PK中
    /**
     * Read on page selection only when segmentIndex equals the page being selected; it then picks
     * that list index as curGift, provided it is within the list. The backpack button sets it to
     * 0.
     */
    var selectIndex = -1     //当前Tab选中的固定礼物的tab
    /**
     * The page to open on. show(...) falls back to RoomInstance.sendSeg and then to 0;
     * onSheetCreate posts setCurrentItem with it when the cache is not used.
     */
    var segmentIndex = -1     //当前倒数分段index，combo礼物数量选中的index

    /**
     * setCount always mirrors this into RoomInstance.sendCount, so the next sheet starts with the
     * same count.
     */
    var curCount = 1       //当前礼物tab选中的礼物数量

    /**
     * Stored by show(...) from its argument.
     */
    var freeGiftId: Long? = 0L

    /**
     * Filled asynchronously by the request in init. Until that returns it is null, so every
     * lucky-member check finds no match.
     */
    var luckMemberIdList: ArrayList<Long>? = null        //送幸运礼物的人id集合
    var curLevel: GiftLevelResult? = null     //缓存到当前等级

    /**
     * True only when show(...) received neither a select index nor a segment. onSheetCreate then
     * reopens RoomInstance.clickPage if it is a valid page index.
     */
    var isNeedUseCache = false     //是否使用缓存
    /**
     * Assigned inside the show(...) coroutine before show() runs on the main thread. onSheetCreate
     * reads it right away, so a sheet shown without going through show(...) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveUserJson: GiftUserJson
    /**
     * While this is false inside a chat-group screen, setMemberList replaces the candidates with
     * curGroupMemberList.
     */
    var isGroupSingle: Boolean = false          //帮派解锁的用户

    /**
     * 0 -全部 1- 红方 2 -蓝方
     * PK 礼物 红蓝mic 全局
     */
    // 0 => 全麦 1=> 红色 2=> 蓝色
    var curMicType = 0            //VIP麦位的麦位位置
    /**
     * Holds the combo panel opened by showGiftBatter; while it exists and is not dismissed,
     * showGiftBatter does nothing. The close-keeping branch's dismiss listener sets it back to
     * null.
     */
    var liveGiftBatterSheet: LiveGiftBatterSheet? = null        //礼物盲盒拆开弹窗
    /**
     * handleSendResult calls this only for statuses other than 2, 3, 4 and 5, passing the empty
     * string when the result has no content.
     */
    var onSendGiftSuccess: OnSendGiftSuccess? = null

    // The setter forms callers use: a listener object, or a block run after each successful send.
    @JvmName("setOnSendGiftSuccessListener")
    fun setOnSendGiftSuccess(listener: OnSendGiftSuccess?) {
        onSendGiftSuccess = listener
    }

    fun setOnSendGiftSuccess(onSuccess: () -> Unit) {
        // The block ignores the gift, the count and the content; it only learns that a send
        // succeeded.
        onSendGiftSuccess = object : OnSendGiftSuccess {
            override fun onSendSuccess(gift: GiftJson?, cnt: Int, content: String?) {
                onSuccess()
            }
        }
    }

    /**
     * Set by each PK side choice. In information_card mode it makes addPkAvatarView select every
     * listed member instead of only the viewer.
     */
    var isChangeSelect = false
    /**
     * setCntData restores the cached RoomInstance.sendCount only on its first run with a cached
     * value; every later run resets the count to 1.
     */
    var isFirstSelect = true
    /**
     * Rebuilt on every send. LiveGiftBatterSheet receives it in its constructor, so the combo
     * panel gets the body of the last request.
     */
    var jsonGift: JSONObject = JSONObject()   //当前礼物tab中独立表述的礼物，目前支持不连送的礼物和优质头条的礼物
    var groupEnterJson: ChatGroupEnterJson? = null   //当前房间的帮派信息
    /**
     * Filled from GiftSelectMemberEvent; setMemberList uses it as the whole list in chat groups.
     */
    var curGroupMemberList = arrayListOf<MemberJson>()
    /**
     * Lets the guide preselection in addAvatarView run only on the first build of the strip; it is
     * set to false after that loop.
     */
    var isFirstShowBack = true
    var blindOpenGiftsAdapter = BlindOpenGiftsAdapter(context)

    /**
     * The server tabs in order, followed by one backpack entry. The last index means the backpack
     * everywhere: the adapter view type, is_bag in sendGift, the backpack button and the label
     * colour.
     */
    private val tabListData = arrayListOf<GiftDataJson>()

    /**
     * The banner for the current gift, looked up in banners by its id. While it is non-null,
     * neither eventClickGift nor setFirstChargeData shows the first-charge row.
     */
    private var bannerData: LiveGiftBannerJson? = null
    var mid = 0L
    /**
     * lazy builds the API object on first use, which happens in init for the lucky-star request.
     */
    private val roomLiveApi: RoomLiveApi by lazy { Provider.get(RoomLiveApi::class.java) }
    /**
     * An IO scope that show(...) uses to copy the user data off the main thread;
     * onDetachedFromWindow cancels it.
     */
    val liveGiftScope = CoroutineScope(Dispatchers.IO)
    var roomId = 0L
    /**
     * Built in onSheetCreate as a four-column grid.
     */
    lateinit var layoutManager:   GridLayoutManager
    init {
        id = R.id.id_live_gift_sheet
        // A transparent dim colour leaves the room behind the sheet undarkened.
        setDimColor(Color.TRANSPARENT)

        setContentView(R.layout.sheet_live_user_gift)

        // Requested once per sheet. If the selected gift is lucky by the time the answer arrives,
        // the lucky avatars are marked right away rather than waiting for the next click.
        roomLiveApi.luckyStarList().mainThread()
            .progressSubscribe({
                luckMemberIdList = it.lucky_stars

                if (curGift?.lucky == true) {
                    showAllLuckMemberIcon()
                    checkHaveLuckyMember()
                }
            })
    }

    /**
     * Tidies up whatever the sheet started: it asks for the first-recharge prompt, undoes the
     * EventBus registration made in onSheetCreate, stops both animators and resets the shared
     * flags, so isShow() reports false afterwards.
     */
    override fun onSheetDismiss() {
        super.onSheetDismiss()
        EventBus.getDefault().post(ShowFirstRechargeEvent("right_pack_gift", 1))
        EventBus.getDefault().unregister(this)
        if (context is BaseLiveRoomActivity) {
            // The charge-rule check runs only when the host screen is a live room activity.
            ChargeRuleUtils.checkRule(context, 1)
        }
        animY?.cancel()
        hideTvSendAnimator?.cancel()
        // Clears the combo panel's dismiss listener field, so the panel no longer holds a callback
        // into this sheet.
        liveGiftBatterSheet?.onSheetDismissListener = null
        IS_SHOW = false
        HiyaConstants.IS_OTHER_SHEET_SHOW = false
    }

    /**
     * Any combo gift event closes this sheet, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventComboGiftEvent(event: ComboGiftEvent) {
        this.dismiss()
    }

    /**
     * 监听礼物
     * Called after a gift is sent, with the gift, the count sent and the content text.
     */
    interface OnSendGiftSuccess {
        fun onSendSuccess(gift: GiftJson?, cnt: Int, content: String?)
    }

    /**
     * Colours its range without the link underline, and clicking it does nothing. eventClickGift
     * uses it to tint the float_name prefix of the tip text.
     */
    inner class ColorSpan constructor(val color: Int) : ClickableSpan() {
        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
            paint.color = color
        }

        override fun onClick(widget: View) {
        }
    }

    /**
     * Makes the clicked cell current. A null gift closes the sheet. Otherwise it hides every tip
     * panel and then shows at most one: the float-name tip, the world-gift tip or the lucky
     * layout. It then resolves curGift (a backpack item gives its wrapped gift) and refreshes the
     * banner, the naming or first-charge row, the VIP/noble row and the count chips, in that
     * order, before reporting the click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickGift(event: ClickGiftEvent) {
        if (event.giftJson == null) {
            dismiss()
            return
        }
        // The old cell is deselected before the reference moves, so only the newly clicked cell is
        // drawn as selected.
        curView?.isSelected = false
        curView = event.view
        if (curView != null) {
            curView?.isSelected = true
        }

        event.giftJson?.run {
            riseProgress(this)

            // Hides every tip view first, so a gift with no tip leaves none of the previous gift's
            // panels on screen.
            findViewById<LuckyGiftLayout>(R.id.view_lucky_gift_layout).visibility = View.GONE
            hideAllLuckIcon()
            findViewById<FrameLayout>(R.id.fl_tip_content).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_gift_tip_new).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_gift_tip).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_banner).visibility = View.GONE
            // Blind-box gifts never show the float-name tip, even when they have a float_name.
            if (!float_name.isNullOrEmpty() && blind_box != true) {
                post {
                    findViewById<FrameLayout>(R.id.fl_tip_content).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_gift_tip).visibility = View.VISIBLE
                    if (!float_name.isNullOrEmpty()) {
                        // The name and the description are joined by two spaces, and the colour
                        // span covers only the name. For float_name "Rose" and desc "Top", the
                        // text is "Rose  Top" and characters 0 to 4 are tinted.
                        val stringText = float_name + "  " + desc
                        val spannableString = SpannableString(stringText)
                        spannableString.setSpan(
                            ColorSpan(resources.getColor(R.color.CC_4)), 0, float_name?.length ?: 0,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        findViewById<UrlSpanTextView>(R.id.tv_gift_tip_text).text = spannableString
                    } else {
                        findViewById<UrlSpanTextView>(R.id.tv_gift_tip_text).text = desc ?: ""
                    }
                    // The "more" link appears only when the gift has a jump_url; its click handler
                    // opens that url.
                    if (!jump_url.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more).visibility = View.GONE
                    }

                }
            } else if (world_gift == true) {
                post {
                    findViewById<FrameLayout>(R.id.fl_tip_content).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_gift_tip_new).visibility = View.VISIBLE
                    if (!jump_url.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more_new).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more_new).visibility = View.GONE
                    }
                    findViewById<WebImageView>(R.id.wiv_tip_new).setImageURI(url)
                    findViewById<MarqueeTextView>(R.id.tv_gift_tip_text_new).text = desc
                }
            } else if (lucky == true) {
                showAllLuckMemberIcon()
                checkHaveLuckyMember()
                findViewById<LuckyGiftLayout>(R.id.view_lucky_gift_layout).setData(event.giftJson, liveUserJson)
                findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.GONE
            }
            // Backpack cells carry a backPackJson. Types 1 and 8 unwrap its gift and mark it with
            // gift_type -1. Any other type leaves curGift null, so a send attempt then shows the
            // gift_empty toast.
            if (backPackJson != null) {
                when {
                    backPackJson?.type == 1 -> {
                        curGift = backPackJson?.gift
                        curGift?.gift_type = -1
                        // Full alpha matters because sendGift blocks a backpack send while the
                        // send button is at 0.3.
                        findViewById<FrameLayout>(R.id.ll_send).alpha = 1f
                        if (event.index != -1) sendGiftIndex = event.index - 1
                    }
                    backPackJson?.type == 8 -> {
                        curGift = backPackJson?.gift
                        // Type 8 keeps the backpack wrapper on the gift, and further down it hides
                        // the noble row.
                        curGift?.backPackJson = backPackJson
                        curGift?.gift_type = -1
                        findViewById<FrameLayout>(R.id.ll_send).alpha = 1f
                    }
                    else -> {
                        curGift = null
                    }
                }
            } else {
                curGift = event.giftJson
                if (event.index != -1) sendGiftIndex = event.index
            }
            // Runs before the naming and first-charge checks, because the first-charge check below
            // reads the bannerData this call sets.
            setBanner()
            if (curGift?.naming_gift == true) {
                post {

                    findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tag).text = curGift?.naming_tag
                    // With naming info, the namer's avatar is shown and the text aligns to the
                    // start; without it, the avatar is hidden and the text is centred.
                    if (curGift?.naming_info != null) {
                        findViewById<FrameLayout>(R.id.fl_header).visibility = View.VISIBLE
                        findViewById<AvatarView>(R.id.av_header).setAvatar(curGift?.naming_info?.avatar)
                        findViewById<LinearLayout>(R.id.ll_mes_container).gravity = Gravity.START
                    } else {
                        findViewById<FrameLayout>(R.id.fl_header).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_mes_container).gravity = Gravity.CENTER
                    }
                }
            } else {


                // The first-charge row shows only when the offer is active, the gift is explicitly
                // not lucky and not a blind box (a null flag fails the check) and there is no
                // banner. Gifts with a VIP level hide it.
                if (isFirstChargeShow && curGift?.lucky == false && curGift?.blind_box == false && bannerData == null) {
                    val vipLevel = curGift?.vip_level ?: 0
                    if (vipLevel == 0) {
                        findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.INVISIBLE
                    } else {
                        findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.INVISIBLE
                        findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.INVISIBLE
                    findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.INVISIBLE
                }
            }

            // Runs after the naming and first-charge rows are set, so its VIP and noble views are
            // laid out last.
            checkIsVipOrAriGift()


            // Backpack type 8 always hides the noble row, even when checkIsVipOrAriGift just
            // showed it for a gift with an ari level.
            if (backPackJson?.type == 8) {
                findViewById<FrameLayout>(R.id.fl_ari).visibility = (View.GONE)
            }
            // Rebuilds the count chips for the new gift, which also resets the count (see
            // setCntData).
            setCntData()
            val params = hashMapOf<String, Any?>()
            params["gift_id"] = curGift?.id
            params["user_position"] = if (RoomInstance.instance.isInMic()) 1 else 0
            params["from"] = from
            liveEvent(context, "live_click", "presentboard_present", params)
        }
        // Stores the page and cell index in RoomInstance, so the next sheet can reopen at the same
        // spot.
        RoomInstance.instance.clickPage = findViewById<ViewPager2>(R.id.viewpager_gift).currentItem
        RoomInstance.instance.clickIndex = event.index
    }

    /**
     * Looks up the banner by the current gift's id; a null map or a missing id hides it. Clicking
     * the banner hides the search keyboard before opening the banner's link.
     */
    private fun setBanner() {
        bannerData = banners?.get(curGift?.id)
        if (bannerData != null) {
            findViewById<FrameLayout>(R.id.fl_banner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.banner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.banner).glideLoad(bannerData!!.cover, null, 0f, 0f, 0f, 0f)
            XLLog.d("setBanner", "${bannerData!!.cover}")
            findViewById<FrameLayout>(R.id.fl_banner).setOnClickListener {
                AndroidPlatformUtil.hideSoftInput(getContext(), findViewById<RtlEditText>(R.id.et_search))
                HiyaBase.openActivityByUrl(context, bannerData!!.link)
            }
        } else {
            if (curGift?.blind_box == true) findViewById<FrameLayout>(R.id.fl_banner).visibility = View.GONE
            else findViewById<FrameLayout>(R.id.fl_banner).visibility = View.GONE
        }
    }

    /**
     * Posted so that it runs after the current layout pass. It replaces every chip with one per
     * entry in enable_send_cnts and stores the count in each chip's tag, which is what setCount
     * compares against. For [1, 10, 99], three chips are made and setCount(10) highlights the
     * second.
     */
    fun setCntData() {
        post {
            findViewById<LinearLayout>(R.id.ll_cnt_container).removeAllViews()
            curGift?.enable_send_cnts?.forEach { cnt ->
                val item =
                    LayoutInflater.from(context).inflate(R.layout.view_gift_cnt, null).apply {
                        findViewById<TextView>(R.id.tv_cnt).text = cnt.toString()
                        tag = cnt
                    }
                val params =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(26f))
                item.setOnClickListener { setCount(cnt) }
                findViewById<LinearLayout>(R.id.ll_cnt_container).addView(item, params)
            }

            // The cached count is applied only on the first run. If no chip carries that value,
            // none is highlighted, but curCount still takes it.
            if (RoomInstance.instance.sendCount != -1 && isFirstSelect) {
                setCount(RoomInstance.instance.sendCount)
                isFirstSelect = false
            } else {
                setCount(1)
            }
        }
    }

    /**
     * Sends the wear change for the current room and then refreshes the room detail; any failure
     * is only shown as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventRefreshRoom(event: RefreshWearEvent) {
        roomLiveApi.liveUpdateWear(
            RoomInstance.getInstance().roomId,
            event.privilege_id, event.action, event.from_mid
        ).mainThread().subscribe({
            RoomHeartManager.getInstance().refreshDetail()
        }, { throwable: Throwable? ->
            ToastUtil.showLENGTH_SHORT(throwable)
        })
    }

    /**
     * Takes the members chosen elsewhere as the group list and rebuilds the strip, which also
     * resets the selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun giftSelectMemberEvent(event: GiftSelectMemberEvent) {
        curMemberList.clear()
        curGroupMemberList.clear()
        curGroupMemberList.addAll(event.memberList)
        setMemberList(true)
    }

    /**
     * Turns the sheet back on after onSheetCreate disabled it. If a gift-open start time was
     * recorded, it reports how long the sheet took to appear.
     */
    override fun onSheetShow() {
        super.onSheetShow()
        setEnabled(true)
        if (OpenRoomUtils.startGiftTime != 0L) {
            val thirdJson: JSONObject = JSONObject()
            thirdJson.put("tag", "Gift_Sheet")
            thirdJson.put("action_time", System.currentTimeMillis() - OpenRoomUtils.startGiftTime)
            HiyaProfilerPlugin.report(thirdJson)
        }
    }

    /**
     * A VIP level wins over a noble level; with neither, the noble row is hidden. The icon is
     * looked up by the gift's level, and the button text follows the viewer's status. For example,
     * a gift at VIP level 3 seen by a non-VIP viewer shows Join; a VIP viewer sees the active text
     * if the gift is unlocked and the level text if it is locked.
     */
    private fun checkIsVipOrAriGift() {
        if ((curGift?.vip_level ?: 0) > 0) {
            findViewById<View>(com.global.live.room.R.id.fl_ari).visibility = View.GONE
            findViewById<View>(com.global.live.room.R.id.fl_ari_fun).visibility = View.INVISIBLE
            findViewById<ImageView>(com.global.live.room.R.id.iv_vip_icon).glideLoad(
                liveUserJson.gift_vip_info?.level_icon!!.get(curGift!!.vip_level!!)
            )
            findViewById<TextView>(com.global.live.room.R.id.tv_vip_detail).text =
                resources.getString(
                    com.global.live.room.R.string.Hiya_vip_gift_banner,
                    "" + (curGift?.vip_level ?: 0)
                )
            if ((liveUserJson.vip_level ?: 0) < 1) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_join).text =
                    resources.getString(com.global.live.room.R.string.Join)
            } else if (curGift?.vip_lock == false) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_active)
            } else {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_level)
            }
        } else if ((curGift?.ari_level ?: 0) > 0) {
            findViewById<View>(com.global.live.room.R.id.fl_ari).visibility = View.VISIBLE
            findViewById<View>(com.global.live.room.R.id.fl_ari_fun).visibility = View.VISIBLE
            findViewById<ImageView>(com.global.live.room.R.id.iv_ari_bg).glideLoad(
                liveUserJson.gift_ari_info?.background_url
            )
            val arInfoJson: AriInfoJson? = liveUserJson.gift_ari_info
            findViewById<ImageView>(com.global.live.room.R.id.iv_ari_icon).glideLoad(
                arInfoJson?.level_icon?.get(curGift?.ari_level!!)
            )
            findViewById<TextView>(com.global.live.room.R.id.tv_ari_detail).text =
                resources.getString(
                    com.global.live.room.R.string.Hiya_noble_giftbroad_gift,
                    LiveConfig.getLiveConfig().ari_name?.get(curGift?.ari_level ?: 0)
                )
            // The same three cases as the VIP row, but checked against the viewer's ari level and
            // the gift's ari_lock.
            if ((liveUserJson.ari_level ?: 0) < 1) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_ari_join).text =
                    resources.getString(com.global.live.room.R.string.Join)
            } else if (curGift?.ari_lock == false) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_ari_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_active)
            } else {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_ari_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_level)
            }
        } else {
            findViewById<View>(com.global.live.room.R.id.fl_ari).visibility = View.GONE
        }
    }

    /**
     * Sends unless the backpack tab is selected while the send button is at 0.3 alpha. It needs a
     * gift with a show_url. In a chat the single recipient is toUserId; elsewhere it is every
     * selected member, and at least one is required. It caches the recipients and the all-mic
     * choice in RoomInstance, logs the click, mirrors the request into jsonGift for the combo
     * panel, and hands a non-null result to handleSendResult.
     */
    private fun sendGift() {
        if (!findViewById<TextView>(com.global.live.room.R.id.tv_backpack).isSelected || findViewById<View>(
                com.global.live.room.R.id.ll_send
            ).alpha != 0.3f
        ) {
            if (curGift == null || curGift!!.show_url == null) {
                ToastUtil.showLENGTH_SHORT(resources.getString(com.global.live.room.R.string.gift_empty))
                return
            }
            // Outside a chat an empty selection only shows the toast and sends nothing.
            if (!HiyaBase.isChatActivity(context) && curMemberList.isEmpty()) {
                ToastUtil.showLENGTH_SHORT(
                    resources.getString(com.global.live.room.R.string.gift_cannot_cancel)
                )
            } else {
                val mids: JSONArray = JSONArray()
                if (HiyaBase.isChatActivity(context)) {
                    mids.put(toUserId)
                } else {
                    val it: Iterator<MemberJson> = curMemberList.iterator()
                    while (it.hasNext()) {
                        mids.put(it.next().id)
                    }
                }
                // These caches are what addAvatarView reads to preselect recipients the next time
                // the sheet opens.
                RoomInstance.getInstance().sendAllMic = sendAllMic
                // Held in a Ref so that the value computed here reaches the success lambda below.
                val isBag: Ref.IntRef = Ref.IntRef()
                // the last tab holds the backpack gifts
                isBag.element = if (findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).currentItem == tabListData.size - 1) 1 else 0
                RoomInstance.getInstance().sendGiftUser.clear()
                RoomInstance.getInstance().sendGiftUser.addAll(curMemberList)
                val map: HashMap<String, Any?> = HashMap()
                map.put("gift_id", if (curGift != null) LiveGiftSheet.curGift!!.id else null)
                map.put(
                    "user_position",
                    if (RoomInstance.getInstance().isInMic()) 1 else 0
                )
                map.put("from", this.from)
                if (isNeedShowGuide == 2) {
                    map.put("dur_new_user_popup", true)
                }
                liveEvent(context, "live_click", "sendgift_btn", map)
                jsonGift = JSONObject()
                jsonGift.put("to_mids", mids)
                jsonGift.put("room_id", roomId)
                jsonGift.put("gift_id", if (curGift != null) curGift!!.id else 0L)
                jsonGift.put("cnt", curCount)
                jsonGift.put("is_bag", isBag.element)
                jsonGift.put("send_type", send_type)
                jsonGift.put("star_mid", if (curGift != null) curGift!!.star_mid else null)
                // The request body sends from only in chat, chat-group and user-detail screens,
                // and null elsewhere. The API call below adds the post-detail screen to that list.
                jsonGift.put(
                    "from",
                    if (HiyaBase.isChatActivity(context)) this.from else if (HiyaBase.isChatGroupActivity(
                            context
                        )
                    ) this.from else if (HiyaBase.isUserDetails3Activity(context)) this.from else null
                )
                jsonGift.put("source", this.from)
                roomLiveApi.sendGift(
                    mids,
                    roomId,
                    if (curGift != null) curGift!!.id else 0L,
                    curCount,
                    isBag.element,
                    false,
                    if (HiyaBase.isChatActivity(context)) this.from else if (HiyaBase.isChatGroupActivity(
                            context
                        )
                    ) this.from else if (HiyaBase.isUserDetails3Activity(context)) this.from else if (HiyaBase.isPostDetailsActivity(
                            context
                        )
                    ) this.from else null,
                    this.from,
                    null,
                    (isNeedShowGuide == 2),
                    fid,
                    send_type,
                    postTopicList,
                    if (curGift != null) curGift!!.star_mid else null
                ).mainThread().compose(
                    RxLifecycleUtil.bindUntilEvent(context)
                ).subscribe({ result: SendGiftResult? ->
                    findViewById<View>(com.global.live.room.R.id.ll_send).setTag(null)
                    // A non-null result is handled by status; for a backpack send this also
                    // updates the remaining count of the sent item.
                    if (result != null) {
                        handleSendResult(result, isBag.element)
                    }
                }, { throwable: Throwable? ->
                    ToastUtil.showLENGTH_SHORT(throwable)
                })
            }
        }
    }

    // isBag == 1 when the gift was sent from the backpack.
    private fun handleSendResult(res: SendGiftResult, isBag: Int) {
        // Status 2 offers a recharge, 3 means the gift is unavailable, 5 offers to pick a new
        // count or to send the maximum, and 4 means the backpack send failed; any other status
        // counts as success. Coins and tickets are refreshed after every status.
        when (res.status) {
            2 -> {
                GLAlertDialog.Builder(context)
                    .setMessage(resources.getString(R.string.no_balance))
                    .setCancel(R.string.cancel)
                    .setConfirm(R.string.Recharge) { v: View -> openRecharge(res, v) }
                    .show()
            }

            // Shown as a long toast centred on screen.
            3 -> {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
            }

            // Cancel lets the user type a new count; Confirm retries with the server's maximum.
            // Both routes call sendGift again.
            5 -> {
                GLAlertDialog.Builder(context)
                    .setMessage(resources.getString(R.string.Insufficient_gift_quantity))
                    .setCancel(R.string.cancel) { v -> openCountInput(v) }
                    .setConfirm(R.string.Confirm) { v -> sendMaxCount(res, v) }
                    .show()
            }

            4 -> {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.faild_send_backpack))
            }

            else -> {
                // The successful count becomes the default for later sheets.
                RoomInstance.getInstance().sendCount = curCount
                // Combo gifts start the combo panel only outside post, chat and chat-group
                // screens. A level below 3 closes this sheet, while 3 or more, or a missing level
                // (treated as 3), keeps it open behind the panel. For example, level 2 closes it
                // and level 5 keeps it.
                if (curGift?.is_combo == true && !HiyaBase.isPostDetailsActivity(context)
                    && !HiyaBase.isChatActivity(context)
                    && !HiyaBase.isChatGroupActivity(context)
                ) {
                    val level = curGift?.level ?: 3
                    showGiftBatter(level < 3, result = res)
                }
                isNeedShowGuide = 0
                animY?.cancel()
                // Only backpack sends update the cell's remaining count, using 0 when the server
                // gives none.
                if (isBag == 1) {
                    curView?.refreshCnt(res.remain_cnt ?: 0)
                }
                onSendGiftSuccess?.onSendSuccess(curGift, curCount, res.content ?: "")
                if (!HiyaBase.isPostDetailsActivity(context)) {
                    // For gift types 1 to 3, the animation file is looked up under the live
                    // animation folder by the MD5 of show_url; if it is not there, the user is
                    // told it is downloading.
                    when (curGift?.type) {
                        1, 2, 3 -> {
                            val fileName = MD5Utils.getMd5Key(curGift?.show_url)
                            val path = PathManager.getInstance().liveAnimationDir + fileName
                            if (!File(path).exists()) {
                                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_downloading))
                            }
                        }
                    }
                }
                HiyaBase.adjustEventUtilsSendGiftSend?.invoke()
            }
        }
        refreshCoins(res.coins, res.tickets ?: 0.0)
    }

    /**
     * Chooses the wallet entry source from the host screen. The live room check comes first, so a
     * screen that matches several checks uses the live-room source.
     */
    private fun openRecharge(res: SendGiftResult, v: View) {
        if (HiyaBase.isLiveRoom(context)) {
            HiyaBase.openWallet(
                context,
                "room_gift_notenough",
                res.recharge_num,
                null,
                "roomSendGiftNotEnough"
            )
        } else if (HiyaBase.isChatActivity(context)) {
            HiyaBase.openWallet(
                context,
                "chat_gift_notenough",
                res.recharge_num,
                null,
                "imSendGiftNotEnough"
            )
        } else if (context is LiveGameActivity) {
            HiyaBase.openWallet(context, "room_gift_notenough", res.recharge_num)
        } else if (HiyaBase.isPostDetailsActivity(context)) {
            HiyaBase.openWallet(context, "feed_gift_notenough", res.recharge_num)
        } else {
            HiyaBase.openWallet(context, "gift_notenough", res.recharge_num)
        }
    }

    /**
     * Needs an Activity context. The count typed in is applied and sent straight away, and a
     * repeat status 5 opens the same dialog again.
     */
    private fun openCountInput(v: View) {
        val sheet = InputgiftCntSheet(context as Activity)
        sheet.showOption()
        sheet.onSetData = { count ->
            setCount(count)
            sendGift()
        }
    }

    /**
     * With no max_cnt the retry sends a count of 1.
     */
    private fun sendMaxCount(res: SendGiftResult, v: View) {
        val max = res.max_cnt ?: 1
        setCount(max)
        sendGift()
    }

    private fun showSendError(t: Throwable) {
        ToastUtil.showLENGTH_SHORT(t)
    }

    /**
     * Builds the panel. The sheet stays disabled until onSheetShow. It registers for events, wires
     * the clicks and the search, sizes the pager, sets the starting count, builds one page per
     * server tab plus the backpack page with its indicator, and handles page changes. Last come
     * the coins, the guide bubble, the member strip, the union row, restoring the starting page,
     * the count chips and a balance refresh.
     */
    override fun onSheetCreate() {
        super.onSheetCreate()
        setEnabled(false)
        // The first-charge data is requested only when it is enabled in the live config and the
        // sheet sits in a live room; otherwise the row stays hidden.
        if (LiveConfig.getLiveConfig().func_config?.first_recharge_enable == true && context is BaseLiveRoomActivity) {
            setFirstChargeData()
        } else {
            ll_frist_charge.visibility = View.GONE
        }

        // Paired with the unregister call in onSheetDismiss, so the event handlers work only
        // between creation and dismissal.
        EventBus.getDefault().register(this)
        if (HiyaBase.isRtl()) {
            iv_gold_arrow.rotationY = (180).toFloat()
        }

        // PK mode depends only on whether the room detail has pk_new_info when the sheet is
        // created.
        isInPk = RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info != null

        if (from == "pk_red") {
            curMicType = 1
        } else if (from == "pk_blue") {
            curMicType = 2
        }

        setPkMicData()

        iv_all_mic.setOnClickListener(this)
        ll_pk_select.setOnClickListener(this)
        ll_coin.setOnClickListener(this)
        tv_send.setOnClickListener(this)
        ll_bag.setOnClickListener(this)
        tv_gift_tip_more.setOnClickListener(this)
        ll_gift_tip_more_new.setOnClickListener(this)
        fl_tip_content.setOnClickListener(this)
        ll_gift_tip.setOnClickListener(this)
        ll_first_charge_bg.setOnClickListener(this)
        cl_name_gift_bg.setOnClickListener(this)
        fltv_join.setOnClickListener(this)
        fltv_ari_join.setOnClickListener(this)

        // pk状况下
        ll_pk_select.setOnClickListener(this)
        fl_pk_select_mic.setOnClickListener(this)
        tv_pk_mic_all.setOnClickListener(this)
        tv_pk_mic_red.setOnClickListener(this)
        tv_pk_mic_blue.setOnClickListener(this)
        // 搜索框监听
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Shows the clear icon when text.isNNNEmpty() holds. Otherwise, on the next frame, it
            // puts the full star list back into the current tab, selects its first gift when
            // star_list.isNNNEmpty() holds, and redraws the pages.
            override fun afterTextChanged(s: Editable) {
                val text = et_search.text?.toString() ?: ""
                if (text.isNNNEmpty()) {
                    iv_close_search.visibility = View.VISIBLE
                } else {
                    post {
                        iv_close_search.visibility = View.INVISIBLE
                        tabListData.forEach {
                            if (curTabId == it.tab_id) {
                                it.list = star_list
                            }
                        }
                        if (star_list.isNNNEmpty()) {
                            curGift = star_list?.get(0)
                        }
                        viewpager_gift.adapter?.notifyDataSetChanged()
                    }
                }
            }

        })
        // On an Enter key press it hides the keyboard and filters star_list locally by names
        // containing the typed text. The first match becomes curGift and the matches replace the
        // current tab's list. The event is consumed; other keys are passed on.
        et_search?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // 隐藏软键盘
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }
                val text = et_search.text.toString()
                if (text.isNNNEmpty()) {
                    // The match is case-sensitive and uses plain contains, so "ros" does not find
                    // "Rose".
                    val result = star_list?.filter {
                        it.name?.contains(text) == true
                    }?.let { ArrayList(it) }
                    curGift = result?.firstOrNull()
                    result?.let {
                        tabListData.forEach {
                            if (curTabId == it.tab_id) {
                                it.list = result
                            }
                        }
                    }
                    viewpager_gift.adapter?.notifyDataSetChanged()
                } else {
                    viewpager_gift?.adapter?.notifyDataSetChanged()
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Opens the keyboard for the search field on request.
        iv_gift_search.setOnClickListener {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED)
        }
        // Empties the field and, on the next frame, restores the unfiltered star list the same way
        // the text watcher does.
        iv_close_search.setOnClickListener {
            run {
                et_search.setText("")
                post {
                    iv_close_search.visibility = View.INVISIBLE
                    tabListData.forEach {
                        if (curTabId == it.tab_id) {
                            it.list = star_list
                        }
                    }
                    if (star_list.isNNNEmpty()) {
                        curGift = star_list?.get(0)
                    }
                    viewpager_gift.adapter?.notifyDataSetChanged()
                }
            }
        }

        view_lucky_gift_layout.setBackGroundData(liveUserJson)
        layoutManager = GridLayoutManager(context, 4)

        // The page height fits two and a half rows of cells, each a quarter of the screen width
        // times 1.175 tall. On a 1080 px wide screen that is 270 × 1.175 = 317.25, times 2.5 = 793
        // px.
        viewpager_gift.layoutParams.height =
            2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt()

        tv_backpack.isSelected = false
        // The notice entry point always starts at 1; otherwise the count from the last send or
        // click is used, if there is one.
        if (from == "live_giftsend_notice") {
            setCount(1)
        } else {
            if (RoomInstance.getInstance().sendCount != -1) {
                setCount(RoomInstance.getInstance().sendCount)
            } else {
                setCount(curCount)
            }
        }
        // This listener replaces the one set above for ll_bag. It selects the backpack, disables
        // the all-mic button and jumps straight to the last page without animation.
        ll_bag.setOnClickListener {
            // 首先设置背包选中
            selectIndex = 0
            isBag = true
            tv_backpack.isSelected = true
            reportEvent()
            iv_all_mic.isEnabled = false
            viewpager_gift.setCurrentItem(tabListData.size - 1, false)

            fl_banner.visibility = View.GONE
            tv_empty_search.visibility = View.GONE
            fl_search.visibility = View.GONE
        }

        // Overwrites the tab id that show(...) took from the segment. Page selection sets it again
        // when the pager moves.
        curTabId = liveUserJson.gifts?.firstOrNull()?.tab_id ?: 1000
        val tabList = arrayListOf<String>()
        var star_index = -1
        // Each server tab adds one data entry and one title. If more than one tab is a star tab,
        // the last one is used for star_list and the indicator dot.
        liveUserJson.gifts?.forEachIndexed { index, giftDataJson ->
            val view =
                LayoutInflater.from(context).inflate(R.layout.view_gift_tab, null)
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.marginEnd = (UIUtils.dpToPx(12f))
            tabListData.add(giftDataJson)

            tabList.add(giftDataJson.tab ?: "")
            if (giftDataJson.is_star_tab == true) {
                star_list = giftDataJson.list
                star_index = index
            }
        }
        // The backpack is always added last, which makes tabListData.size - 1 its index.
        tabList.add("backpack")
        tabListData.add(GiftDataJson(-1, "backpack"))

        viewpager_gift.adapter = PannelAdapter()
        val giftIndicatorAdapter = GiftIndicatorAdapter(tabList)
        giftIndicatorAdapter.star_index = star_index
        giftIndicatorAdapter.registerViewPager(viewpager_gift)
        val navigator = CommonNavigator(context)

        navigator.adapter = giftIndicatorAdapter

        indicator_gift.navigator = navigator
        // Keeps up to 30 pages on each side of the current one bound, instead of letting the pager
        // recycle them.
        viewpager_gift.offscreenPageLimit = 30
        // Posted so the indicator refreshes its titles after the navigator is attached.
        post {
            giftIndicatorAdapter.notifyDataSetChanged()
        }

        viewpager_gift.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator_gift.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator_gift.onPageScrollStateChanged(state)
            }

            // The first visit to the star tab clears its red dot for good, through the gift_star_2
            // preference. A server tab then resets isBag, updates curTabId, picks a default gift
            // (or the one from selectIndex on the segment page), applies the lucky UI and the star
            // search bar, and refreshes the banner. The backpack page jumps to the remembered item
            // and clears the backpack dot.
            override fun onPageSelected(position: Int) {
                indicator_gift.onPageSelected(position)
                if (position == star_index && !AppInstances.getCommonPreference().getBoolean("gift_star_2", false)) {
                    AppInstances.getCommonPreference().edit().putBoolean("gift_star_2", true).apply()
                    giftIndicatorAdapter.setCircleVisibility(View.GONE)
                }
                if (position < liveUserJson?.gifts?.size ?: 0) {
                    val gift_data_json = liveUserJson?.gifts?.get(position)
                    isBag = false
                    curTabId = gift_data_json?.tab_id ?: -1
                    // The lucky layout reloads its data whenever the tab with id 100003 is
                    // selected.
                    if (curTabId == 100003) {
                        view_lucky_gift_layout.refreshData(liveUserJson)
                    }
                    reportEvent()

                    if (gift_data_json?.list.isNNNEmpty()) {
                        curGift = gift_data_json?.list?.get(0)
                    }

                    // selectIndex applies only on the page the sheet was opened at, and only if it
                    // falls inside that page's list.
                    if (segmentIndex == position) {
                        if (selectIndex != -1 && selectIndex < (gift_data_json?.list?.size
                                ?: 0)
                        ) {
                            curGift = gift_data_json?.list?.get(selectIndex)
                        }
                    }
                    // On the remembered page, the first visit picks the gift at
                    // RoomInstance.clickIndex in the status-filtered list; refreshGift then sets
                    // isJumpGift, so later visits skip this.
                    if ((RoomInstance.getInstance().clickPage == position)) {
                        if (!isJumpGift) {
                            refreshGift()
                        }
                    }

                    if (curGift?.lucky == true) {
                        showAllLuckMemberIcon()
                        checkHaveLuckyMember()
                        view_lucky_gift_layout.setData(curGift, liveUserJson)
                        ll_frist_charge.visibility = View.GONE
                        fl_name_gift_bg.visibility = View.GONE
                    } else {
                        view_lucky_gift_layout.visibility = View.GONE
                    }

                    // ViewPager2's first child is its internal RecyclerView; the page view is
                    // taken from it by child index equal to position and refreshed if present.
                    if (viewpager_gift.childCount > 0 && viewpager_gift.getChildAt(0) != null) {
                        val viewGroup = viewpager_gift.getChildAt(0) as RecyclerView
                        if (viewGroup.getChildAt(position) != null) {
                            (viewGroup.getChildAt(position) as GiftListLayout).refreshData()
                        }
                    }


                    // The star tab shows the search bar and shrinks the pages by 54 dp to make
                    // room for it; every other page returns to full height.
                    if (gift_data_json?.is_star_tab == true) {
                        fl_search.visibility = View.VISIBLE
                        viewpager_gift.layoutParams.height =
                            2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt() - UIUtils.dpToPx(54f)
                    } else {
                        fl_search.visibility = View.GONE
                        tv_empty_search.visibility = View.GONE
                        viewpager_gift.layoutParams.height = 2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt()
                    }
                    post { setBanner() }
                } else {
                    fl_search.visibility = View.GONE
                    tv_empty_search.visibility = View.GONE
                    viewpager_gift.layoutParams.height = 2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt()

                    // Backpack visits are reported with the tab value "20000".
                    val params = hashMapOf(Pair("tab", "20000"))
                    context.liveEvent("gift_panel_tab", "switch", params)

                    //当前是背包,记录一下状态
                    isBag = true
                    XLLog.d("viewpager_gift", "start")
                    //跳转至背包
                    if (!isJumpGift) {
                        XLLog.d("viewpager_gift", "--${RoomInstance.getInstance().clickIndex}")
                        if (viewpager_gift.childCount > 0 && viewpager_gift.getChildAt(0) != null) {
                            val viewGroup = viewpager_gift.getChildAt(0) as RecyclerView
                            post {
                                if (viewGroup.getChildAt(position) != null) {
                                    (viewGroup.getChildAt(position) as GiftListLayout).setBackPackJump(RoomInstance.getInstance().clickIndex)
                                    isJumpGift = true
                                }
                            }
                        }
                    } else {
                        XLLog.d("viewpager_gift", "start______")
                        post {
                            if (viewpager_gift.childCount > 0 && viewpager_gift.getChildAt(0) != null) {
                                val viewGroup = viewpager_gift.getChildAt(0) as RecyclerView
                                if (viewGroup.getChildAt(position) != null) {
                                    (viewGroup.getChildAt(position) as GiftListLayout).setBackPackJump(1)
                                }
                            }
                        }
                    }
                    dismissRed()
                    fl_banner.visibility = View.GONE
                }
                // The backpack label is highlighted only while its page is the current one.
                if (position == tabListData.size - 1) {
                    tv_backpack?.setTextColor(resources.getColor(R.color.MC_1))
                } else {
                    tv_backpack?.setTextColor(resources.getColor(R.color.live_white_50))
                }
            }
        })

        // Only the coins are known here, so the diamond count shows 0 until refreshBalance
        // returns.
        refreshCoins(liveUserJson.coins)

        // 0 => 不展示引导动效
        // 1 => 不展示引导动效
        // 2 => 展示引导动效
        if (isNeedShowGuide == 2) {
            val array = IntArray(2)
            tv_send.getLocationOnScreen(array)
            val dp11 = UIUtils.dpToPx(11f)
            // 展示引导气泡
            val sendView = GuideGiftSendView(context)

            if (HiyaBase.isRtl()) {
                (sendView)
                    .triangleOffset = array[0] + tv_send.measuredWidth / 2 - UIUtils.dpToPx(35f)
            } else {
                (sendView)
                    .triangleOffset = UIUtils.getScreenWidth() - array[0] - tv_send.measuredWidth / 2 - UIUtils.dpToPx(36f)
            }

            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = dp11
                bottomMargin = UIUtils.dpToPx(53f)
                gravity = Gravity.BOTTOM or Gravity.END
            }
            mSheetContainer.addView(sendView, layoutParams)
            sendView.startAnim()
            context.liveEvent("show", "send_qipao")
        }

        setMemberList()
        setIvBag()
       // The diamond balance row appears only when the config marks the user as union (is_union ==
       // 1); tapping it logs an event and closes the sheet.
       if (LiveConfig.getLiveConfig().is_union == 1) {
            ll_diamond_cnt.visibility = View.VISIBLE
            tv_diamond_balance.text = NumberUtils.getOneStepStr(liveUserJson.member?.tickets ?: 0.0)
            ll_diamond_cnt.setOnClickListener {
                context.liveEvent("union_zbj__click", "click")
                dismiss()
            }
        }

        ll_wealth_view.setOnClickListener {
            context.liveEvent("bzj_open_click", "click")
            dismiss()
        }

        // 支持点击指定tab
        if (isNeedUseCache && (0 until tabListData.size).contains(RoomInstance.getInstance().clickPage)) {
            curTabId = tabListData[RoomInstance.getInstance().clickPage].tab_id
            post {
                viewpager_gift.setCurrentItem(RoomInstance.getInstance().clickPage, false)
            }
        } else if (segmentIndex != -1) {
            post {
                viewpager_gift.setCurrentItem(segmentIndex, false)
            }
        }
        setCntData()
        refreshBalance()
    }

    /**
     * Key codes 66 and 84 hide the keyboard, hide the empty-result text and run the server search,
     * and those keys are consumed; any other key is passed on.
     */
    private fun onSheetCreateSearchKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == 66 || keyCode == 84) {
            AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(com.global.live.room.R.id.et_search))
            findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
            search()
            true
        } else {
            false
        }
    }

    /**
     * Same as the key handler: hides the empty-result text and the keyboard, then searches the
     * server.
     */
    private fun onSheetCreateSearchClick(v: View) {
        findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
        AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(com.global.live.room.R.id.et_search))
        search()
    }

    /**
     * Clears the search and puts the full star list back into the current tab, selecting its first
     * gift when star_list.isNNNEmpty() holds.
     */
    private fun onSheetCreateClearClick(v: View) {
        findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
        AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(com.global.live.room.R.id.et_search))
        findViewById<RtlEditText>(com.global.live.room.R.id.et_search).setText("")
        for (json in tabListData) {
            if (curTabId == json.tab_id) {
                json.list = star_list
            }
        }
        if (star_list.isNNNEmpty()) {
            curGift = star_list?.get(0)
        }
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).adapter?.notifyDataSetChanged()
    }

    /**
     * Moves to the backpack page only when the backpack is not already selected.
     */
    private fun onSheetCreateBackpackClick(v: View) {
        if (!findViewById<TextView>(com.global.live.room.R.id.tv_backpack).isSelected) {
            findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).currentItem = tabListData.size - 1
        }
    }

    /**
     * The star tab's dot stays visible until the gift_star_2 preference is set on the first visit
     * to that tab.
     */
    private fun onSheetCreateNavigatorCircle(navigatorAdapter: GiftIndicatorAdapter) {
        if (!AppInstances.getCommonPreference().getBoolean("gift_star_2", false)) {
            navigatorAdapter.setCircleVisibility(View.VISIBLE)
        }
    }

    /**
     * Union users open the wallet with the value 1 and others with 2; the source is roomGiftPanel
     * only in a LiveRoomActivity.
     */
    private fun onSheetCreateWalletClick(v: View) {
        if (LiveConfig.getLiveConfig().is_union == 1) {
            HiyaBase.openWallet(context, "my", null, 1, if (context is LiveRoomActivity) "roomGiftPanel" else "imGiftPanel")
        } else {
            HiyaBase.openWallet(context, "my", null, 2, if (context is LiveRoomActivity) "roomGiftPanel" else "imGiftPanel")
        }
    }

    private fun onSheetCreateLevelClick(v: View) {
        val web_url_config = LiveConfig.getLiveConfig().web_url_config
        HiyaBase.openActivityByUrl(context, web_url_config?.level_url)
    }

    private fun onSheetCreateRestoreClickPage() {
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).setCurrentItem(RoomInstance.getInstance().clickPage, false)
    }

    private fun onSheetCreateRestoreSegment() {
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).setCurrentItem(segmentIndex, false)
    }

    /**
     * Reports the tab id as text under the gift_panel_tab switch event.
     */
    private fun reportEvent() {
        val map = HashMap<String, String>()
        map["tab"] = curTabId.toString()
        liveEvent(context, "gift_panel_tab", "switch", map)
    }

    /**
     * Only the emptiness check uses the trimmed text; the request gets the text exactly as typed.
     */
    fun search() {
        val input = findViewById<RtlEditText>(com.global.live.room.R.id.et_search).text.toString().trim()
        if (input.isEmpty()) return

        roomLiveApi.search_star_gift(findViewById<RtlEditText>(com.global.live.room.R.id.et_search).text.toString())
            .mainThread()
            .subscribe({ onSearchResult(it) }, { onSearchError(it) })
    }

    /**
     * Server results replace the current tab's list. An empty result shows the empty view and
     * leaves curGift as it was; otherwise the first result becomes curGift.
     */
    private fun onSearchResult(json: GiftListJson) {
        json.list?.forEach { it.ext_type = 1 }
        star_list_search = json.list

        for (json1 in tabListData) {
            if (curTabId == json1.tab_id) {
                json1.list = json.list
            }
        }
        if (json.list.isNNNEmpty()) {
            findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
            curGift = json.list?.get(0)
        } else {
            findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.VISIBLE
        }
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).adapter?.notifyDataSetChanged()
    }

    private fun onSearchError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

    /**
     * In PK mode it hides the all-mic button and styles the side picker for curMicType, where 1 is
     * red, 2 is blue and anything else is all; every branch rebuilds the member strip for that
     * side. Outside PK it only shows the all-mic button.
     */
    fun setPkMicData() {
        if(isInPk){
            findViewById<ImageView>(com.global.live.room.R.id.iv_all_mic).visibility = View.GONE
            findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).visibility = View.VISIBLE
            when(curMicType){
                1 ->{
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).text= resources.getString(com.global.live.room.R.string.habi_red)
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).setTextColor(resources.getColor(com.global.live.room.R.color.h_red_1))
                    findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).setBackgroundResource(com.global.live.room.R.drawable.bg_pk_red_bg)
                    findViewById<ImageView>(com.global.live.room.R.id.iv_pk_select_arrow).setBackgroundResource(com.global.live.room.R.drawable.ic_habi_pk_arrow_red)
                    setMemberList()
                }
                2 ->{
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).text= resources.getString(com.global.live.room.R.string.habi_blue)
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).setTextColor(resources.getColor(com.global.live.room.R.color.h_blue_1))
                    findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).setBackgroundResource(com.global.live.room.R.drawable.bg_pk_blue_bg)
                    findViewById<ImageView>(com.global.live.room.R.id.iv_pk_select_arrow).setBackgroundResource(com.global.live.room.R.drawable.ic_habi_pk_arrow_blue)
                    setMemberList()
                }
                else ->{
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).text= resources.getString(com.global.live.room.R.string.All)
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).setTextColor(resources.getColor(com.global.live.room.R.color.MC_1))
                    findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).setBackgroundResource(com.global.live.room.R.drawable.bg_pk_all_bg)
                    findViewById<ImageView>(com.global.live.room.R.id.iv_pk_select_arrow).setBackgroundResource(com.global.live.room.R.drawable.ic_habi_pk_arrow_all)
                    setMemberList()
                }
            }
        }else{
            findViewById<ImageView>(com.global.live.room.R.id.iv_all_mic).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the candidates and clears the selection. It adds the viewer (unless host or boss),
     * the host, then regular and special mic members without duplicates, and stores a badge code
     * in each member's extra: -1 for the viewer off-mic, -2 for the host, otherwise the mic
     * position. Chat groups and PK sides then narrow the list before the avatars are drawn.
     */
    private fun setMemberList(isNeedClear: Boolean = false, list: ArrayList<MemberJson>? = null) {
        curMemberList.clear()
        memberList.clear()
        micMemberList.clear()
        if (list.isNNNEmpty()) {
            memberList.addAll(list!!)
        }
        findViewById<HorizontalScrollView>(com.global.live.room.R.id.hsv_avatar).visibility = View.VISIBLE
        memberList.clear()
        // In PK the viewer carries their mic position when they have a non-zero one; in every
        // other case they carry -1.
        if (liveUserJson.member != null && !RoomInstance.getInstance().isHost(liveUserJson.member?.id ?: 0) && !RoomInstance.getInstance().isBoss(liveUserJson.member?.id ?: 0)) {
            if(isInPk){
                val mic = RoomInstance.getInstance().getMic(liveUserJson.member!!.id)
                val pos = mic?.pos?:0
                if (pos!=0) {
                    liveUserJson.member!!.extra = pos.toLong()
                }else{
                    liveUserJson.member!!.extra = -1
                }
            }else{
                liveUserJson.member!!.extra = -1
            }
            memberList.add(liveUserJson.member!!)
        }

        if (RoomInstance.getInstance().host?.member != null) {
            RoomInstance.getInstance().host?.member!!.extra = -2
            if (memberList.contains(RoomInstance.getInstance().host?.member!!)) {
                memberList.clear()
            }
            memberList.add(RoomInstance.getInstance().host?.member!!)
            micMemberList.add(RoomInstance.getInstance().host?.member!!)
        }
        // contains keeps a member who is already listed, such as the host, from being added a
        // second time.
        liveUserJson.mic_room_info?.mic_list?.forEach {
            if (it.member != null && !memberList.contains(it.member!!)) {
                it.member?.extra = it.pos.toLong()
                memberList.add(it.member!!)
                micMemberList.add(it.member!!)
            }
        }
        liveUserJson.mic_room_info?.special_mic_list?.forEach {
            if (it.member != null && !memberList.contains(it.member!!)) {
                it.member?.extra = it.pos.toLong()
                memberList.add(it.member!!)
                micMemberList.add(it.member!!)
            }
        }
        // Outside single-user group mode, the group members replace everything gathered above.
        if (HiyaBase.isChatGroupActivity(context) && !isGroupSingle){
            memberList.clear()
            memberList.addAll(curGroupMemberList)
        }
        // A PK side choice keeps only members whose pkTeam matches it: 1 for red, 2 for blue.
        if (isInPk){
            if (curMicType == 1){
                memberList = memberList.filter {
                    RoomInstance.getInstance().pkTeam(it.id)  == 1

                } as ArrayList<MemberJson>
            }else if (curMicType == 2){
                memberList = memberList.filter {
                    RoomInstance.getInstance().pkTeam(it.id) == 2
                } as ArrayList<MemberJson>
            }

        }
        findViewById<LinearLayout>(com.global.live.room.R.id.ll_avatar_container).removeAllViews()
        if (isInPk){
            addPkAvatarView(findViewById<LinearLayout>(com.global.live.room.R.id.ll_avatar_container))
        }else{
            addAvatarView(findViewById<LinearLayout>(com.global.live.room.R.id.ll_avatar_container))
        }

        // On post-detail screens the top area is hidden and a margin view is shown in its place.
        if (HiyaBase.isPostDetailsActivity(context)) {
            findViewById<FrameLayout>(com.global.live.room.R.id.fl_top).visibility = View.GONE
            findViewById<View>(com.global.live.room.R.id.view_margin).visibility = View.VISIBLE
        }
    }

    /**
     * Asks whether the first-charge offer is active. If so, it sets the flag and shows the row
     * unless a banner is showing. The icon is loaded and, when tapped, opens the offer page and
     * closes the sheet; the offer is logged whatever is_show says.
     */
    private fun setFirstChargeData() {
        roomLiveApi.getRechargeCountDown().compose(RxLifecycleUtil.bindUntilEvent(context))
            .mainThread().progressSubscribe({ data ->
                data?.let {
                    if (it.is_show == true) {
                        isFirstChargeShow = true
                        if (bannerData == null) findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.VISIBLE
                    }
                    findViewById<ImageView>(R.id.iv_bg).glideLoad(it.first_charge_page_icon)
                    findViewById<ImageView>(R.id.iv_bg).setOnClickListener {
                        HiyaBase.openActivityByUrl(context, data.first_charge_page_url, "", "giftboard")
                        dismiss()
                    }
                    liveEvent(context, "show", "first_recharge_position", hashMapOf())
                }
            }, false)
    }

    /**
     * Draws one PK avatar per member, with badges from extra, and picks the initial selection. In
     * information_card mode it selects everyone after a side change and otherwise only the viewer.
     * Elsewhere it selects everyone, except in all mode with from "batter". Selected team members
     * get a red or blue cover.
     */
    private fun addPkAvatarView(container: LinearLayout) {
        for ((index, member) in memberList.withIndex()) {
            val memberView = LayoutInflater.from(context).inflate(R.layout.item_user_gift_pk, null)
            val avatarView = memberView.findViewById<LiveAvatarView>(R.id.avatar_view)
            val mbigView = memberView.findViewById<View>(R.id.fl_pk_bg)
            val miv_pk_mic_cover = memberView.findViewById<ImageView>(R.id.iv_pk_mic_cover)
            val pktxt = memberView.findViewById<TextView>(R.id.tv_text_pk)
            val ivAnchorPk = memberView.findViewById<ImageView>(R.id.iv_anchor_pk)
            val ivAnchor = memberView.findViewById<ImageView>(R.id.iv_anchor)
            val selectView = memberView.findViewById<View>(R.id.view_select)
            val textView = memberView.findViewById<TextView>(R.id.tv_text)
            val bg = memberView.findViewById<View>(R.id.fl_text_bg)
            XLLog.d("addPkAvatarView", "---" + member.extra)
            when (member.extra) {
                -1L -> {
                    avatarView.setAvatar(member)
                    bg.visibility = View.INVISIBLE
                    pktxt.visibility = View.INVISIBLE
                }
                -2L -> {//主持like
                    avatarView.setAvatar(member)
                    ivAnchor.visibility = View.VISIBLE
                    textView.visibility = View.INVISIBLE
                    pktxt.text = ""
                    textView.text = "0"
                    ivAnchorPk.visibility = View.VISIBLE
                }
                // A position of 0 or no position hides the text background; the PK label shows
                // extra as text, so null shows "null".
                0L, null -> {
                    avatarView.setAvatar(member)
                    bg.visibility = View.INVISIBLE
                    pktxt.text = member.extra.toString()
                }
                else -> {
                    avatarView.setAvatar(member)
                    textView.text = member.extra.toString()
                    pktxt.text = member.extra.toString()
                }
            }
            val pkTeam = RoomInstance.instance.pkTeam(member.id)

            var flg = false
            if (from == "information_card") {
                if (isChangeSelect) {
                    flg = true
                    curMemberList.add(member)
                } else {
                    if (liveUserJson.member?.id == member.id) {
                        flg = true
                        curMemberList.add(member)
                    }
                }
            } else {
                if (curMicType == 0 && from == "batter") {
                    flg = false
                } else {
                    curMemberList.add(member)
                    flg = true
                }
            }

            if (flg) {
                when (pkTeam) {
                    1 -> {
                        bg.visibility = View.GONE
                        selectView.visibility = View.GONE
                        mbigView.visibility = View.VISIBLE
                        miv_pk_mic_cover.visibility = View.VISIBLE
                        miv_pk_mic_cover.setImageResource(R.drawable.ic_habi_pk_gift_mic_red)
                    }
                    2 -> {
                        bg.visibility = View.GONE
                        selectView.visibility = View.GONE
                        mbigView.visibility = View.VISIBLE
                        miv_pk_mic_cover.visibility = View.VISIBLE
                        miv_pk_mic_cover.setImageResource(R.drawable.ic_habi_pk_gift_mic_blue)
                    }
                    else -> {
                        if (member.extra == -1L) {
                            selectView.visibility = View.VISIBLE
                            mbigView.visibility = View.GONE
                        } else {
                            bg.visibility = View.VISIBLE
                            selectView.visibility = View.VISIBLE
                            mbigView.visibility = View.GONE
                            bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        }
                    }
                }

            } else {
                selectView.visibility = View.INVISIBLE
                mbigView.visibility = View.GONE
                bg.visibility = View.VISIBLE
                bg.setBackgroundResource(R.drawable.bg_gift_user_text)
            }
            // The last selected member cannot be removed. Otherwise a tap toggles the member in
            // and out of curMemberList, and after each change the lucky check runs again.
            memberView.setOnClickListener {
                if (curMemberList.contains(member) && curMemberList.size == 1) {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_cannot_cancel))
                    return@setOnClickListener
                }
                if (curMemberList.contains(member)) {
                    selectView.visibility = View.INVISIBLE
                    mbigView.visibility = View.GONE
                    if (member.extra != -1L) {
                        bg.visibility = View.VISIBLE
                        bg.setBackgroundResource(R.drawable.bg_gift_user_text)
                    }
                    curMemberList.remove(member)
                } else {
                    when (pkTeam) {
                        1 -> {
                            bg.visibility = View.GONE
                            selectView.visibility = View.GONE
                            mbigView.visibility = View.VISIBLE
                            miv_pk_mic_cover.visibility = View.VISIBLE

                        }
                        2 -> {
                            bg.visibility = View.GONE
                            selectView.visibility = View.GONE
                            mbigView.visibility = View.VISIBLE
                            miv_pk_mic_cover.visibility = View.VISIBLE
                        }
                        else -> {
                            if (member.extra != -1L) {
                                bg.visibility = View.VISIBLE
                                bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                            }
                            selectView.visibility = View.VISIBLE
                            mbigView.visibility = View.GONE
                        }
                    }

                    if (!curMemberList.contains(member)) {
                        curMemberList.add(member)
                    }
                }
                checkHaveLuckyMember()
            }

            // Every avatar after the first gets a -6 dp end margin, so the 54 dp avatars overlap
            // slightly.
            val lp = LinearLayout.LayoutParams(UIUtils.dpToPx(54f), UIUtils.dpToPx(54f))
            lp.gravity = Gravity.CENTER
            if (findViewById<LinearLayout>(R.id.ll_avatar_container).childCount != 0) {
                lp.marginEnd = UIUtils.dpToPx(-6f)
            }
            container.addView(memberView, lp)
        }
    }

    /**
     * Draws one avatar per member and picks the initial selection. For the presenter and notice
     * entries it repeats the last send: all on-mic members if all-mic was used, otherwise the
     * cached recipients who are on mic, with the first avatar as fallback. Elsewhere it selects
     * the midList members who are on mic, or the first avatar when midList is empty. Chat groups
     * select everyone.
     */
    private fun addAvatarView(container: LinearLayout) {
        for ((index, member) in memberList.withIndex()) {
            val memberView = LayoutInflater.from(context).inflate(R.layout.item_user_gift, null)
            val avatarView = memberView.findViewById<LiveAvatarView>(R.id.avatar_view)
            val itred = memberView.findViewById<ImageView>(R.id.iv_anchor)
            val selectView = memberView.findViewById<View>(R.id.view_select)
            val textView = memberView.findViewById<TextView>(R.id.tv_text)
            val bg = memberView.findViewById<View>(R.id.fl_text_bg)
            XLLog.d("addAvatarView", "---" + member.extra)
            when (member.extra) {
                -1L -> {
                    avatarView.setAvatar(member)
                    bg.visibility = View.INVISIBLE
                }
                -2L -> {//主持like
                    avatarView.setAvatar(member)
                    itred.visibility = View.VISIBLE
                    textView.visibility = View.INVISIBLE
                }
                0L, null -> {
                    avatarView.setAvatar(member)
                    bg.visibility = View.INVISIBLE
                }
                else -> {
                    avatarView.setAvatar(member)
                    textView.text = member.extra.toString()
                }
            }

            val inMic = RoomInstance.instance.isInMic(member.id)
            if (LiveConstants.FROM_PRENTER == from || "live_giftsend_notice" == from) {
                if (RoomInstance.instance.sendAllMic && inMic) {
                    selectView.visibility = View.VISIBLE
                    bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                    curMemberList.add(member)
                } else if (RoomInstance.instance.sendGiftUser.contains(member) && inMic && index != 0) {
                    selectView.visibility = View.VISIBLE
                    bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                    curMemberList.add(member)
                } else if (index == 0) {
                    if (RoomInstance.instance.sendGiftUser.contains(member) && RoomInstance.instance.sendGiftUser.isNotEmpty()) {
                        selectView.visibility = View.VISIBLE
                        bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        curMemberList.add(member)
                    }
                    if (RoomInstance.instance.sendGiftUser.isEmpty()) {
                        selectView.visibility = View.VISIBLE
                        bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        curMemberList.add(member)
                    } else {
                        var isSend = false
                        RoomInstance.instance.sendGiftUser.forEach {
                            if (memberList.contains(it)) {
                                isSend = true
                            }
                        }
                        if (!isSend) {
                            selectView.visibility = View.VISIBLE
                            bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                            curMemberList.add(member)
                        }
                    }
                }
            } else {
                if (midList.contains(member.id) && inMic) {
                    selectView.visibility = View.VISIBLE
                    bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                    curMemberList.add(member)
                } else if (index == 0 && midList.isEmpty()) {
                    if (!HiyaBase.isChatGroupActivity(context)) {
                        selectView.visibility = View.VISIBLE
                        bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        curMemberList.add(member)
                    }
                }
            }
            if (HiyaBase.isChatGroupActivity(context)) {
                selectView.visibility = View.VISIBLE
                bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                curMemberList.add(member)
            }

            // The guide preselects the first five avatars when there are more than five, otherwise
            // all of them; removing before adding keeps each member in the selection only once.
            // With 8 members, indexes 0 to 4 are selected.
            if (isFirstShowBack && isNeedShowGuide == 2) {
                if (memberList.size > 5) {
                    if (index < 5) {
                        selectView.visibility = View.VISIBLE
                        bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        curMemberList.remove(member)
                        curMemberList.add(member)
                    }
                } else {
                    selectView.visibility = View.VISIBLE
                    bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                    curMemberList.remove(member)
                    curMemberList.add(member)
                }
            }
            // Any manual change turns off the all-mic flag that sendGift stores. The last selected
            // member cannot be removed.
            memberView.setOnClickListener {
                if (curMemberList.contains(member) && curMemberList.size == 1) {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_cannot_cancel))
                    return@setOnClickListener
                }
                sendAllMic = false
                if (curMemberList.contains(member)) {
                    selectView.visibility = View.INVISIBLE
                    bg.setBackgroundResource(R.drawable.bg_gift_user_text)
                    curMemberList.remove(member)
                } else {
                    selectView.visibility = View.VISIBLE

                    bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)

                    if (!curMemberList.contains(member)) {
                        curMemberList.add(member)
                    }
                }
                checkHaveLuckyMember()
            }

            val lp = LinearLayout.LayoutParams(UIUtils.dpToPx(54f), UIUtils.dpToPx(54f))
            lp.gravity = Gravity.CENTER
            if (findViewById<LinearLayout>(R.id.ll_avatar_container).childCount != 0) {
                lp.marginEnd = UIUtils.dpToPx(-6f)
            }
            container.addView(memberView, lp)
        }
        isFirstShowBack = false
    }

    /**
     * Hides the lucky mark on every avatar, whoever it belongs to.
     */
    private fun hideAllLuckIcon() {
        val count = findViewById<LinearLayout>(R.id.ll_avatar_container).childCount
        for (i: Int in 0 until count) {
            val memberView = findViewById<LinearLayout>(R.id.ll_avatar_container).getChildAt(i)
            val ivSign = memberView.findViewById<ImageView>(R.id.iv_luck_sign)
            ivSign?.visibility = View.INVISIBLE
        }
    }

    /**
     * Relies on child i of the container being memberList[i]. It marks only members whose id is in
     * luckMemberIdList, and does nothing while that list is null.
     */
    private fun showAllLuckMemberIcon() {
        val count = findViewById<LinearLayout>(R.id.ll_avatar_container).childCount
        for (i: Int in 0 until count) {
            if (luckMemberIdList?.contains(memberList[i].id) == true) {
                val memberView = findViewById<LinearLayout>(R.id.ll_avatar_container).getChildAt(i)
                val ivSign = memberView.findViewById<ImageView>(R.id.iv_luck_sign)
                ivSign?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Calls selectLuckyStar(false) first, then selectLuckyStar(true) once for each selected member
     * found in luckMemberIdList.
     */
    private fun checkHaveLuckyMember() {
        selectLuckyStar(false)
        curMemberList.forEach { member ->
            if (luckMemberIdList?.contains(member.id) == true) {
                selectLuckyStar(true)
            }
        }
    }

    /**
     * Acts only while the backpack dot is visible. It hides the dot locally before telling the
     * server the dot was read, and ignores the server's answer.
     */
    private fun dismissRed() {
        if (findViewById<FilletTextView>(R.id.tv_backpack_red).visibility == View.VISIBLE) {
            findViewById<FilletTextView>(R.id.tv_backpack_red).visibility = View.GONE
            roomLiveApi.readDotMsg().mainThread().progressSubscribe({ }, false)

        }
    }

    /**
     * Sets the backpack icon and label to the profile-bag drawable and string.
     */
    fun setIvBag() {
        findViewById<ImageView>(R.id.iv_bag).setImageResource(R.drawable.ic_gift_bag_select)
        findViewById<TextView>(R.id.tv_backpack).setText(R.string.Habi_profile_bag)
    }

    /**
     * 按当前 tab 取礼物列表，过滤后选中默认礼物
     */
    private fun refreshGift() {
        // Takes the list of the last tab whose id matches curTabId and keeps only gifts whose
        // status is not 0. curGift becomes the gift at RoomInstance.clickIndex in that filtered
        // list, or the first gift when the index is out of range. For statuses [1, 0, 1] and
        // clickIndex 1, the filtered list is [a, c] and c is chosen.
        giftList?.clear()
        liveUserJson.gifts?.let {
            for (json in it) {
                if (json.tab_id == curTabId) {
                    giftList = json.list
                }
            }
        }
        giftList?.let {
            giftList = it.filter {
                it.status != 0
            } as ArrayList<GiftJson>
            if (RoomInstance.instance.clickIndex >= 0 && RoomInstance.instance.clickIndex < (giftList?.size
                    ?: 0)
            ) {
                curGift = giftList?.get(RoomInstance.instance.clickIndex)
            } else {
                curGift = giftList?.firstOrNull()
            }
            isJumpGift = true
        }
    }

    /**
     * After a successful charge, the coins, diamonds and backpack dot are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chargeSuccess(event: ChargeSuccessEvent) {
        refreshBalance()
    }

    /**
     * Uses the gift-list request only for its coins, tickets and dot flag; a failure is ignored
     * and the old values stay.
     */
    private fun refreshBalance() {
        roomLiveApi.giftList(liveUserJson.member?.id, roomId)
            .mainThread()
            .subscribe({ json ->
                refreshCoins(json.coins, json.tickets ?: 0.0)
                if (json?.dot == true) {
                    findViewById<FilletTextView>(R.id.tv_backpack_red).visibility = View.VISIBLE
                } else {
                    findViewById<FilletTextView>(R.id.tv_backpack_red).visibility = View.GONE
                }

            }, {})
    }

    /**
     * Tickets are truncated, so 12.9 is shown as "12". The coin count is also stored globally in
     * LiveConstants.balanceCoins.
     */
    private fun refreshCoins(coins: Long, tickets: Double = 0.0) {
        findViewById<TextView>(R.id.tv_balance).text = coins.toString()
        findViewById<TextView>(R.id.tv_diamond_balance).text = tickets.toInt().toString()
        LiveConstants.balanceCoins = coins
        findViewById<TextView>(R.id.tv_backpack).isSelected.takeIf { it && mActivity is BaseParentActivity }
            ?.let {
                (mActivity as BaseParentActivity).backPackTyp
            }
    }

    /**
     * Entry point that must come before the sheet is created, because it sets liveUserJson. The
     * JSON round trip makes a new object, so changes made here, such as member extra values, stay
     * off the caller's data. With no select index or segment it falls back to the cached
     * RoomInstance values; for example, sendSeg 2 and sendGiftIndex 5 give segment 2, select index
     * 5 and cache use on.
     */
    fun show(
        liveUserJson: GiftUserJson?,
        roomId: Long,
        selectIndex: Int = -1,
        segment: Int = -1,
        mid: Long = 0,
        isShowGude: Int = 0,
        freeGiftId: Long? = 0
    ) {
        // The flags are set before the copy, so other code sees the sheet as open while it is
        // still being prepared.
        HiyaConstants.IS_OTHER_SHEET_SHOW = true
        IS_SHOW = true
        // The sheet attaches to the activity's fl_sheet_container view.
        decorView = mActivity.findViewById(R.id.fl_sheet_container)
        liveGiftScope.launch {
            this@LiveGiftSheet.liveUserJson =
                MoshiUtils.parseObject(MoshiUtils.toJSONString(liveUserJson)!!, GiftUserJson::class.java)!!
            this@LiveGiftSheet.roomId = roomId
            this@LiveGiftSheet.selectIndex = selectIndex
            this@LiveGiftSheet.segmentIndex = segment
            this@LiveGiftSheet.mid = mid
            this@LiveGiftSheet.freeGiftId = freeGiftId
            if (this@LiveGiftSheet.selectIndex == -1 && this@LiveGiftSheet.segmentIndex == -1) {
                isNeedUseCache = true
                this@LiveGiftSheet.segmentIndex = RoomInstance.instance.sendSeg
                this@LiveGiftSheet.selectIndex = RoomInstance.instance.sendGiftIndex
            }
            // A missing segment means the first page.
            if (this@LiveGiftSheet.segmentIndex == -1) {
                this@LiveGiftSheet.segmentIndex = 0
            }
            if (isShowGude > 0) {
                isNeedShowGuide = isShowGude
            }
            // A segment of 20000, or one outside the tab list, leaves curTabId unchanged here.
            if (this@LiveGiftSheet.segmentIndex != 20000 && this@LiveGiftSheet.segmentIndex >= 0 &&
                this@LiveGiftSheet.segmentIndex < this@LiveGiftSheet.liveUserJson.gifts?.size ?: 0
            ) {
                curTabId = this@LiveGiftSheet.liveUserJson.gifts?.get(this@LiveGiftSheet.segmentIndex)?.tab_id ?: 1000
            }

            // show() touches views, so it is switched back to the main thread after the copy.
            withContext(Dispatchers.Main) {
                show()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Turning all-mic on rebuilds the strip, replaces the selection with micMemberList and
            // repaints each avatar by its index in memberList, then sends with send_type 1.
            // Turning it off only rebuilds the strip, which restores the default selection, and
            // sends with send_type 0.
            R.id.iv_all_mic -> {
                if (!sendAllMic) {
                    findViewById<ImageView>(R.id.iv_all_mic).setImageResource(R.drawable.ic_habi_gift_all_select)
                    sendAllMic = true
                    findViewById<HorizontalScrollView>(R.id.hsv_avatar).visibility = View.VISIBLE
                    // The rebuild has to come first: setMemberList clears curMemberList and
                    // addAvatarView refills it with defaults, which the next two lines then
                    // overwrite.
                    setMemberList()
                    curMemberList.clear()
                    curMemberList.addAll(micMemberList)
                    var childCount = findViewById<LinearLayout>(R.id.ll_avatar_container).childCount
                    for (i in 0 until childCount) {
                        var childAt = findViewById<LinearLayout>(R.id.ll_avatar_container).getChildAt(i)
                        if (i in memberList.indices && micMemberList.contains(memberList[i])) {
                            childAt.findViewById<View>(R.id.view_select).visibility = View.VISIBLE
                            childAt.findViewById<View>(R.id.fl_text_bg).setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        } else {
                            childAt.findViewById<View>(R.id.view_select).visibility = View.INVISIBLE
                            childAt.findViewById<View>(R.id.fl_text_bg).setBackgroundResource(R.drawable.bg_gift_user_text)

                        }
                    }
                    send_type = 1
                } else {
                    findViewById<ImageView>(R.id.iv_all_mic).setImageResource(R.drawable.ic_habi_gift_all)
                    sendAllMic = false
                    findViewById<HorizontalScrollView>(R.id.hsv_avatar).visibility = View.VISIBLE
                    setMemberList()
                    send_type = 0

                }
            }

            R.id.tv_send -> {
                sendGift()
            }

            R.id.fl_pk_select_mic -> {
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE
            }

            // Opens the side picker and highlights the current side.
            R.id.ll_pk_select -> {
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.VISIBLE
                resetPkSelect()

            }

            // The three side choices set isChangeSelect, switch curMicType, restyle the picker and
            // rebuild the strip, then close the overlay.
            R.id.tv_pk_mic_all -> {
                isChangeSelect = true
                curMicType = 0
                setPkMicData()
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE
            }

            R.id.tv_pk_mic_red -> {
                isChangeSelect = true
                curMicType = 1
                resetPkSelect()
                setPkMicData()
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE

            }

            R.id.tv_pk_mic_blue -> {
                isChangeSelect = true
                curMicType = 2
                setPkMicData()
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE

            }

            // The wallet opens from the balance row only in a live room or a chat; on other
            // screens the tap does nothing.
            R.id.ll_coin -> {
                if (context is BaseLiveRoomActivity) {
                    HiyaBase.openWallet(
                        context, "room_board_balance", null, null, "roomGiftPanel"
                    )
                } else {
                    if (HiyaBase.isChatActivity(context)) {
                        HiyaBase.openWallet(
                            context, "chat_board_balance", null, null, "imGiftPanel"
                        )
                    }
                }

            }

            // The older tip's "more" link closes the sheet after opening the url; the newer one
            // leaves it open.
            R.id.tv_gift_tip_more -> {
                HiyaBase.openActivityByUrl(context, curGift?.jump_url)
                dismiss()
            }

            R.id.ll_gift_tip_more_new -> {
                HiyaBase.openActivityByUrl(context, curGift?.jump_url)
            }

            R.id.cl_name_gift_bg -> {
                HiyaBase.openActivityByUrl(context, curGift?.naming_url)
            }

            R.id.ll_gift_tip -> {
                dismiss()
            }

            R.id.ll_first_charge_bg -> {
                dismiss()
            }

            // Adds other_info with a gift_banner source to the VIP home url before opening it.
            R.id.fltv_join -> {
                val queryParameterDecodeValue: String = SchemeURIWrapper.addQueryParameterDecodeValue(
                    LiveConfig.liveConfig.vip_config?.vip_homepage_url, "other_info", "{\"from\":\"gift_banner\"}"
                )
                HiyaBase.openActivityByUrl(
                    context, queryParameterDecodeValue
                )
            }

            R.id.fltv_ari_join -> {
                // Opens the noble centre with the gift banner as the source.
                HiyaBase.openGuizu(context, LiveConfig.liveConfig.web_url_config?.aristocracy_url, "gift_banner")
            }
        }
    }

    /**
     * Clears all three side backgrounds, then highlights the one matching curMicType; any other
     * value leaves none highlighted.
     */
    fun resetPkSelect() {
        findViewById<FakeBoldTextView>(R.id.tv_pk_mic_all).setBackgroundResource(0)
        findViewById<FakeBoldTextView>(R.id.tv_pk_mic_red).setBackgroundResource(0)
        findViewById<FakeBoldTextView>(R.id.tv_pk_mic_blue).setBackgroundResource(0)

        when (curMicType) {
            0 -> findViewById<FakeBoldTextView>(R.id.tv_pk_mic_all).setBackgroundResource(R.drawable.bg_pk_mic_select)
            1 -> findViewById<FakeBoldTextView>(R.id.tv_pk_mic_red).setBackgroundResource(R.drawable.bg_pk_mic_select)
            2 -> findViewById<FakeBoldTextView>(R.id.tv_pk_mic_blue).setBackgroundResource(R.drawable.bg_pk_mic_select)
        }
    }

    /**
     * 设置大数目选中
     * @param count Int
     */
    fun setCount(count: Int) {
        // Also writes the count to RoomInstance, so the next sheet and the next send default to
        // it. The chip whose tag equals the count is highlighted and the others are dimmed.
        curCount = count
        RoomInstance.getInstance().sendCount = curCount
        val childCount = findViewById<LinearLayout>(R.id.ll_cnt_container).childCount
        for (i in 0 until childCount) {
            val childAt = findViewById<LinearLayout>(R.id.ll_cnt_container).getChildAt(i)
            if (childAt.tag == count) {
                childAt.setBackgroundResource(R.drawable.bg_radius25_white)
                childAt.findViewById<TextView>(R.id.tv_cnt)
                    .setTextColor(resources.getColor(R.color.CT_1))
            } else {
                childAt.setBackgroundResource(0)
                childAt.findViewById<TextView>(R.id.tv_cnt)
                    .setTextColor(resources.getColor(R.color.live_white_50))
            }
        }
    }

    /**
     * Cancelling first keeps a running fade from overwriting the alpha restored just below.
     */
    fun showTvSend() {
        //如消失动画还在并且根本没消失那么取消
        hideTvSendAnimator?.cancel()

        findViewById<FrameLayout>(R.id.ll_send).alpha = 1f
    }

    /**
     * 开启连送值，关闭自身
     * @param isHideGiftView Boolean
     * @param count Int
     */
    fun showGiftBatter(isHideGiftView: Boolean, count: Int = 1, result: SendGiftResult? = null) {
        if (liveGiftBatterSheet?.isDismiss == false) {
            return
        }

        hideTvSendAnimator?.cancel()

        if (isHideGiftView) {
            dismiss()
            liveGiftBatterSheet =
                LiveGiftBatterSheet(context as Activity, jsonGift)
            liveGiftBatterSheet?.giftJson = curGift
            liveGiftBatterSheet?.isGiftSheetDismiss = true
            liveGiftBatterSheet?.startCountdownAnim(count, true, result = result)
            // The panel is attached to the activity's root content view when there is one, and
            // shown the default way otherwise.
            if (getRootContentView(mActivity, false) != null) {
                liveGiftBatterSheet?.showOption(getRootContentView2(mActivity))
            } else {
                liveGiftBatterSheet?.showOption()
            }
            liveGiftBatterSheet?.onSendGiftSuccess = { call ->
                refreshCoins(call.coins)
            }

            liveGiftBatterSheet?.curFrom = from ?: ""
        } else {
            hideTvSendAnimator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.ll_send), "alpha", 1f, 0f).apply {
                duration = 500
                start()
            }


            liveGiftBatterSheet =
                LiveGiftBatterSheet(context as Activity, jsonGift)
            liveGiftBatterSheet?.giftJson = curGift
            liveGiftBatterSheet?.isGiftSheetDismiss = false
            liveGiftBatterSheet?.startCountdownAnim(count, true)

            if (getRootContentView(mActivity, false) != null) {
                liveGiftBatterSheet?.showOption(getRootContentView2(mActivity))
            } else {
                liveGiftBatterSheet?.showOption()
            }
            liveGiftBatterSheet?.onSendGiftSuccess = { call ->
                refreshCoins(call.coins)
            }

            liveGiftBatterSheet?.curFrom = from ?: ""

            liveGiftBatterSheet?.setOnSheetDismissListener(object :
                BaseParentSheet.OnSheetDismissListener {
                override fun startDismiss() {
                    showTvSend()

                }

                override fun dismiss() {
                    liveGiftBatterSheet = null
                    showTvSend()

                }

                override fun cancel() {
                }
            })
        }
    }
    /**
     * Stops the parsing coroutine and drops the shared cell, then records the current page and the
     * curGift index for the next opening. Server pages search the status-filtered list; the
     * backpack page searches backPackLayout. A gift matches only if both id and star_mid are
     * equal. For statuses [1, 0, 1, 1] with curGift fourth, the stored index is 2.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        liveGiftScope.cancel()
        curView = null

        RoomInstance.getInstance().clickPage = findViewById<ViewPager2>(R.id.viewpager_gift).currentItem
        val clickPage = RoomInstance.getInstance().clickPage
        val size = liveUserJson.gifts?.size ?: 0
        if (clickPage < size) {
            val page = liveUserJson.gifts?.get(RoomInstance.getInstance().clickPage)
            val data = page?.list
            data?.filter { it.status != 0 }?.forEachIndexed { index, json ->
                if (curGift?.id == json.id && curGift?.star_mid == json.star_mid) {
                    RoomInstance.getInstance().clickIndex = index
                }
            }
        } else {
            backPackLayout?.list?.forEachIndexed { index, json ->
                if (curGift?.id == json.backPackJson?.gift?.id && curGift?.star_mid == json.backPackJson?.gift?.star_mid) {
                    RoomInstance.getInstance().clickIndex = index
                }
            }
        }
    }

    /**
     * One GiftListLayout page per tabListData entry. The last page has view type -1, and the view
     * created for it is remembered as backPackLayout.
     */
    inner class PannelAdapter : RecyclerView.Adapter<PannelAdapter.PanelHoler>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelHoler {
            val v = GiftListLayout(context)
            v.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            if (viewType == -1) {
                backPackLayout = v
            }
            return PanelHoler(v)
        }

        override fun onBindViewHolder(holder: PanelHoler, position: Int) {
            val data = tabListData[position]
            holder.bind(data)
        }

        override fun getItemCount(): Int {
            return tabListData.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == tabListData.size - 1) -1
            else 1
        }

        /**
         * Star tabs turn on isStarGift before the tab data is handed to the layout.
         */
        inner class PanelHoler(val view: GiftListLayout) :
            RecyclerView.ViewHolder(view) {
            /**
             * 初始化
             */
            fun bind(data: GiftDataJson) {
                //星球礼物
                if (data.is_star_tab == true) {
                    view.isStarGift = true
                }
                view.setData(data)
            }
        }
    }

    private fun selectLuckyStar(b: Boolean) {

    }

    private fun setLevelProgress(userExp: GiftLevelResult?) {

    }

    fun riseProgress(gift: GiftJson?) {

    }
}
