/*
 * Builds and drives a bottom sheet that shows one room member's profile card inside a live room,
 * along with the actions the viewer may take on that member. Construction wires the click
 * listeners and two horizontal lists, then setData fills every section from the GiftUserJson held
 * in liveUserJson. updateData and updateUser replace or merge that object and rerun setData.
 * checkAction chooses the visible action buttons from three facts: whether the member is the
 * viewer, whether they sit on a mic seat, and whether isManagerPermission passes; showMicAndVoice,
 * hideMicAndVoice and updateView keep the button rows in step. While attached, the sheet follows
 * room voice changes and EventBus member updates, with close_status holding the member's mute
 * state across those callbacks and the mute button.
 */
package com.global.live.ui.live.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.glideLoadWebp
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.OfficialUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.game.GameApi
import com.global.live.api.live.LiveApi
import com.global.live.api.room.RoomApi
import com.global.live.api.user.UserApi
import com.global.live.common.AppController
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.MedalWearAdapter
import com.global.live.ui.live.adapter.UserLiveSheetGiftAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.ClickAssociateYouEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.gift.ChargeRuleUtils
import com.global.live.ui.live.view.SpecialEmojiView
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.UpdateMemberEvent
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.ui.user.view.FeelingLayout
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.MemberUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.ReportUtils
import com.global.live.utils.RtlUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.RtlImageView
import com.global.live.widget.UserGenderAndVipLayout2
import com.global.live.widget.UserNameGendeLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.GradientVerticalTextView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.SpecialIdView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.Observable

/*
 * 直播间内用户信息界面
 */
class LiveUserSheetSheet(
    activity: Activity,
    var liveUserJson: GiftUserJson,
    var close_status: Int = 0,
    var from: String? = ""
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Each API client is created on its first use rather than when the sheet is built.
     */
    private val liveApi: LiveApi by lazy { LiveApi() }
    private val roomApi: RoomApi by lazy { RoomApi() }
    private val userApi: UserApi by lazy { UserApi() }

    /**
     * Hides the share guide. INVISIBLE keeps the guide's space in the layout. onDetachedFromWindow
     * removes this runnable from cl_ari_share_guide's queue, so a delayed post made on that view
     * does not run after the sheet leaves the window.
     */
    val guideRunnable: Runnable by lazy {
        Runnable {
            findViewById<View>(R.id.cl_ari_share_guide).visibility = View.INVISIBLE
        }
    }
    /**
     * Assigned in init before setData runs. setData calls giftAdapter.setData, so moving the
     * setData call above the assignment would throw UninitializedPropertyAccessException.
     */
    private lateinit var giftAdapter: UserLiveSheetGiftAdapter
    var medalWearAdapter: MedalWearAdapter? = null

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_user_info
    }

    /**
     * Property initializers run in declaration order. The lazies and adapters above exist here,
     * but onRoomChangedListener, declared below this block, is not yet set; it is used only in
     * onAttachedToWindow and onDetachedFromWindow, which run later.
     */
    init {
        findViewById<LiveAvatarView>(R.id.image_avatar).setOnClickListener(this)
        findViewById<View>(R.id.ll_follow).setOnClickListener(this)
        findViewById<View>(R.id.ll_chat).setOnClickListener(this)
        findViewById<View>(R.id.ll_live_user_voice).setOnClickListener(this)
        findViewById<View>(R.id.ll_user_off).setOnClickListener(this)
        findViewById<View>(R.id.iv_report).setOnClickListener(this)
        findViewById<View>(R.id.tv_user_invite_to_join_the_room).setOnClickListener(this)
        findViewById<View>(R.id.win_user_info_aristocracy).setOnClickListener(this)
        findViewById<View>(R.id.ll_user_gift).setOnClickListener(this)
        findViewById<View>(R.id.ll_at).setOnClickListener(this)
        findViewById<View>(R.id.tv_family_name).setOnClickListener(this)
        findViewById<View>(R.id.fl_people_detail).setOnClickListener(this)
        findViewById<View>(R.id.fl_user_id).setOnClickListener(this)
        findViewById<View>(R.id.fl_vip).setOnClickListener(this)
        findViewById<View>(R.id.cl_medal_container).setOnClickListener(this)
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setGravityHorizontal(0)
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setMaxLine(1)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The adapter gets the member from the constructor's data. Its updateData hook lets it ask
        // the sheet to refetch the member's info, which ends in setData redrawing the whole card.
        giftAdapter = UserLiveSheetGiftAdapter(activity, liveUserJson.member)
        giftAdapter.updateData = { updateData() }
        findViewById<RecyclerView>(R.id.rvGiftList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvGiftList).adapter = giftAdapter
        findViewById<RecyclerView>(R.id.rvGiftList).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.rvGiftList).isNestedScrollingEnabled = false
        // ItemDecoration adds a 4dp gap after each gift and fades the list's trailing edge through
        // an offscreen layer.
        findViewById<RecyclerView>(R.id.rvGiftList).addItemDecoration(ItemDecoration())
        medalWearAdapter = MedalWearAdapter(context)
        findViewById<RecyclerView>(R.id.cy_wear_medal).adapter = medalWearAdapter
        findViewById<RecyclerView>(R.id.cy_wear_medal).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // While layout is suppressed, RecyclerView ignores touch and scroll calls and defers
        // layout requests until suppression is turned off.
        findViewById<RecyclerView>(R.id.cy_wear_medal).suppressLayout(true)

        // Must follow the giftAdapter assignment. setData fills the gift list and ends with
        // checkAction and checkFollow, so the buttons are correct before the sheet is first shown.
        setData()
        // Hooks the base sheet's entry animation so the emoji row appears only after the sheet has
        // slid in.
        setImageViewShow()
        // The "show" event carries type 0 and the mood id. mood_id is null when the member has no
        // feeling set.
        val params: HashMap<String, Any?> = HashMap()
        params["type"] = 0
        params["mood_id"] = liveUserJson.feeling?.id
        liveEvent(context, "show", "msg_information_card", params)
    }

    /**
     * Room callbacks report every member, so each handler first checks that the id matches this
     * card's member. onVoiceOpen stores 0 in close_status and onVoiceClose stores 1.
     * showMicAndVoice then relabels the mute button from the new value, and it also sets both mic
     * buttons visible.
     */
    private var onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun onVoiceOpen(mid: Long) {
            if (liveUserJson.member?.id == mid) {
                close_status = 0
                showMicAndVoice()
                updateView()
            }
        }

        override fun onVoiceClose(mid: Long) {
            if (liveUserJson.member?.id == mid) {
                close_status = 1
                showMicAndVoice()
                updateView()
            }
        }

        // The RoomDetailJson argument is ignored. checkAction rereads RoomInstance, so role and
        // seat changes in the room redraw the buttons.
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            checkAction()
        }
    }

    /**
     * Called from init, updateData and updateUser. Most sections set both their shown and hidden
     * states, so a rerun with changed data updates the card in place instead of only adding to it.
     * It finishes by recomputing the action buttons and the follow state.
     */
    private fun setData() {
        // With a null member the whole block is skipped, and the avatar, name, ID, badges and
        // backgrounds keep whatever they showed before.
        liveUserJson.member?.run {
            findViewById<LiveAvatarView>(R.id.image_avatar).setAvatar(this)
            findViewById<UserNameGendeLayout>(R.id.userNameGendeLayout).setData(this, R.color.CT_1)
            GlideLoader.loadWebP(findViewById(R.id.wiv_avatar_ext), live_privilege?.avatar?.icon)
            // The zyid is shown when present, otherwise the numeric id; for example zyid null and
            // id 123 gives "ID:123".
            findViewById<FakeBoldTextView>(R.id.tv_user_id).text = "ID:" + (zyid ?: id)
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setAristocracy(
                aristocracy
            )
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setRaXunzhangContainer(
                live_privilege
            )
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setXunzhangContainer(
                live_privilege
            )
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setWealthLevel(
                wealth_level
            )
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setCharmLevel(
                charm_level
            )
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setNewUser(
                this.is_new_user
            )
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).updateView()
            StringUtil.setText(findViewById<TextView>(R.id.tv_user_desc), sign)
            //国家
            if (this.flag != null) {
                // A null flag hides the whole country row rather than showing an empty one.
                findViewById<LinearLayout>(R.id.ll_country).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_country).glideLoad(
                    this.flag?.url,
                    null,
                    RoundedCorners(UIUtils.dpToPx(2f))
                )
                findViewById<TextView>(R.id.tv_country_name).text = this@run.flag?.country
            } else {
                findViewById<LinearLayout>(R.id.ll_country).visibility = View.GONE
            }
            // 靓号
            if (this.special_style != null) {
                // The decorated SpecialIdView replaces the plain ID text. It uses the same
                // zyid-or-id value, with id converted to a string.
                findViewById<SpecialIdView>(R.id.specialIdView).setData(
                    this.special_style, zyid ?: id.toString()
                )
                findViewById<SpecialIdView>(R.id.specialIdView).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_user_id).visibility = View.GONE
            } else {
                findViewById<SpecialIdView>(R.id.specialIdView).visibility = View.GONE
                findViewById<FakeBoldTextView>(R.id.tv_user_id).visibility = View.VISIBLE
            }
            // 直播间底部弹窗 头像框加载v2接口
            val card_url_v2 = this.live_privilege?.profile?.card_url_v2
            // Only a non-empty card_url_v2 switches to the decorated background. It hides the
            // plain ftv_user_info_bg and recolours the ID and country text to CT_2; without it,
            // the plain background is shown.
            if (this.live_privilege != null && this.live_privilege?.profile != null && card_url_v2 != null && card_url_v2.isNotEmpty()) {
                findViewById<FilletTextView>(R.id.ftv_user_info_bg).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.ll_user_info_bg).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_user_id).setTextColor(
                    resources.getColor(
                        R.color.CT_2
                    )
                )
                findViewById<TextView>(R.id.tv_country_name).setTextColor(resources.getColor(R.color.CT_2))
                findViewById<WebImageView>(R.id.win_user_info_bg).setImageURI(this.live_privilege?.profile?.card_url_v2)
                // When dynamic_url passes isNNNEmpty(), an animated WebP is loaded into
                // iv_user_info_bg. Otherwise the two static corner images left_url_v2 and
                // right_url_v2 are used.
                if (this.live_privilege?.profile?.dynamic_url != null && this.live_privilege?.profile?.dynamic_url?.isNNNEmpty() == true
                ) {
                    findViewById<ImageView>(R.id.iv_user_info_bg).glideLoadWebp(
                        this.live_privilege?.profile?.dynamic_url
                    )
                } else {
                    findViewById<WebImageView>(R.id.win_user_info_top_left).setImageURI(this.live_privilege?.profile?.left_url_v2)
                    findViewById<WebImageView>(R.id.win_user_info_top_right).setImageURI(this.live_privilege?.profile?.right_url_v2)
                }
            } else {
                findViewById<FilletTextView>(R.id.ftv_user_info_bg).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ll_user_info_bg).visibility = View.GONE
            }
            // A missing aristocracy, or one with a null level, counts as level 0.
            var level = 0
            if (this.aristocracy != null) {
                level = this.aristocracy?.level ?: 0
            }
            // The badge needs both a level above 0 and a non-empty introduce_icon. For example,
            // level 0 hides it even when an icon exists, and level 3 with an empty icon also hides
            // it.
            if (level > 0) {
                if (this.aristocracy?.introduce_icon != null && this.aristocracy?.introduce_icon?.isNotEmpty() == true) {
                    findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.win_user_info_aristocracy).glideLoad(
                        this.aristocracy?.introduce_icon
                    )
                    // Mirrors the icon horizontally in right-to-left layouts.
                    if (RtlUtils.isRtl()) {
                        findViewById<ImageView>(R.id.win_user_info_aristocracy).rotationY = 180f
                    }
                    findViewById<GradientVerticalTextView>(R.id.tv_user_info_aristocracy).text =
                        this.aristocracy?.name ?: ""
                    // The title is drawn with a fixed two-colour vertical gradient, whatever the
                    // rank.
                    findViewById<GradientVerticalTextView>(R.id.tv_user_info_aristocracy).colors =
                        intArrayOf(
                            ColorUtils.parseColor("#FFF7D8"), ColorUtils.parseColor("#FFDC52")
                        )
                } else {
                    findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility = View.GONE
                }
            } else {
                findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility = View.GONE
            }
        }
        // The feeling row is always shown; setData receives liveUserJson.feeling, which may be
        // null.
        findViewById<FeelingLayout>(R.id.feelingLayout1).visibility = View.VISIBLE
        findViewById<FeelingLayout>(R.id.feelingLayout1).setData(liveUserJson.feeling)
        // The family row appears only when family data exists. Tapping its name opens the family
        // page through onClick.
        if (liveUserJson.family != null) {
            findViewById<View>(R.id.fl_sheet_family).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_family_name).text =
                liveUserJson.family?.name ?: ""
            findViewById<ImageView>(R.id.iv_sheet_family_icon).glideLoad(
                liveUserJson.family?.level_info?.icon
            )
        } else {
            findViewById<View>(R.id.fl_sheet_family).visibility = View.GONE
        }
        // The VIP badge needs vip_info and an icon that passes isNNNEmpty(); the tap handler for
        // fl_vip is in onClick.
        if (liveUserJson.vip_info != null) {
            if (liveUserJson.vip_info?.icon != null && liveUserJson.vip_info?.icon?.isNNNEmpty() == true) {
                findViewById<FrameLayout>(R.id.fl_vip).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_vip).glideLoad(liveUserJson.vip_info!!.icon)
            } else {
                findViewById<FrameLayout>(R.id.fl_vip).visibility = View.GONE
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_vip).visibility = View.GONE
        }

        // This section is hidden on every pass. fl_sheet_aristocracy is then asked to lay out
        // again after the visibility changes above.
        findViewById<View>(R.id.fl_user_info_aristocracy_family).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_sheet_aristocracy).requestLayout()
        //礼物
        val list: MutableList<GiftJson> = ArrayList()
        if (!liveUserJson.backpack_gift_list.isNullOrEmpty()) {
            for (giftJson in liveUserJson.backpack_gift_list!!) {
                giftJson.gift_type = -1
            }
            list.addAll(liveUserJson.backpack_gift_list!!)
        }
        if (!liveUserJson.gift_list.isNullOrEmpty()) {
            for (giftJson in liveUserJson.gift_list!!) {
                giftJson.gift_type = 0
            }
            list.addAll(liveUserJson.gift_list!!)
        }
        giftAdapter.setData(list)

        // The scroll back to the first gift is posted so it runs after the new data is laid out.
        // The view is looked up again inside the runnable, and the runnable bails out if that
        // lookup returns null.
        findViewById<RecyclerView>(R.id.rvGiftList).post(Runnable {
            val recyclerView =
                findViewById<RecyclerView>(R.id.rvGiftList) ?: return@Runnable
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(0, 0)
        })

        //设置特殊表情
        val giftEmojiJsonList = liveUserJson.game_emoji_prop_list
        // With no emojis, the row is removed and fl_people_detail's top margin is set to 0 so no
        // gap remains. With emojis, the row is only made INVISIBLE: it keeps its space, and
        // setImageViewShow fades it in because its visibility is not GONE.
        if (giftEmojiJsonList.isNullOrEmpty()) {
            findViewById<View>(R.id.ll_special_emoji).visibility = View.GONE
            val params =
                findViewById<ConstraintLayout>(R.id.fl_people_detail).layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = UIUtils.dpToPx(0f)
            findViewById<ConstraintLayout>(R.id.fl_people_detail).layoutParams = params
        } else {
            findViewById<View>(R.id.ll_special_emoji).visibility = View.INVISIBLE
        }

        // Indices 0 to 3 fill image1 to image4, and any items past the fourth are ignored. Only
        // filled slots are made visible and given this sheet as click listener; onClick then reads
        // each slot's data to send the prop.
        liveUserJson.game_emoji_prop_list?.run {
            for (i in indices) {
                when (i) {
                    0 -> {
                        findViewById<SpecialEmojiView>(R.id.image1).setSpecailJson(get(i))
                        findViewById<SpecialEmojiView>(R.id.image1).visibility = View.VISIBLE
                        findViewById<View>(R.id.image1).setOnClickListener(this@LiveUserSheetSheet)
                    }
                    1 -> {
                        findViewById<SpecialEmojiView>(R.id.image2).setSpecailJson(get(i))
                        findViewById<SpecialEmojiView>(R.id.image2).visibility = View.VISIBLE
                        findViewById<View>(R.id.image2).setOnClickListener(this@LiveUserSheetSheet)
                    }
                    2 -> {
                        findViewById<SpecialEmojiView>(R.id.image3).setSpecailJson(get(i))
                        findViewById<SpecialEmojiView>(R.id.image3).visibility = View.VISIBLE
                        findViewById<View>(R.id.image3).setOnClickListener(this@LiveUserSheetSheet)
                    }
                    3 -> {
                        findViewById<SpecialEmojiView>(R.id.image4).setSpecailJson(get(i))
                        findViewById<SpecialEmojiView>(R.id.image4).visibility = View.VISIBLE
                        findViewById<View>(R.id.image4).setOnClickListener(this@LiveUserSheetSheet)
                    }
                }
            }
        }
        // Status 0 shows Message, 1 shows Add friend and 2 shows Pending. Any other value leaves
        // the icon and label as they were. onClick uses the same three values to choose the chat
        // button's action.
        when (liveUserJson.show_message_status) {
            0 -> {
                findViewById<ImageView>(R.id.iv_user_chat).setImageResource(R.drawable.ic_habi_user_sheet_msg)
                findViewById<TextView>(R.id.tv_user_msg).text = resources.getString(R.string.Message)
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_user_chat).setImageResource(R.drawable.ic_habi_user_sheet_add)
                findViewById<TextView>(R.id.tv_user_msg).text =
                    resources.getString(R.string.habi_add_friend)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_user_chat).setImageResource(R.drawable.ic_habi_user_sheet_wait)
                findViewById<TextView>(R.id.tv_user_msg).text =
                    resources.getString(R.string.habi_pending)
            }
        }
        // Runs after the member data is set, because both checks read liveUserJson.member and
        // group_info.
        checkAction()
        checkFollow()
    }

    /**
     * Every tap is matched by identity against findViewById results, in the order below. The
     * method proceeds only when FastClickUtils.isFastClick() returns true; otherwise the tap is
     * dropped.
     */
    override fun onClick(v: View?) {
        //防止快速点击
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v === findViewById<ImageView>(R.id.iv_report)) {
            // Builds the overflow menu. Each option's tag is its string resource id, and the
            // listener matches on that id. Report is always offered, and Kick out is added only
            // when isManagerPermission passes for this member and group role.
            val sheet = SelectBottomSheet(
                mActivity,
                object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, other: JSONObject?) {
                        if (tag == R.string.Report) {
                            ReportUtils.report(
                                context,
                                "user",
                                liveUserJson.member?.id
                            )
                            liveEvent(context, "click", "card_report")
                        } else if (tag == R.string.Kick_out) {
                            // Opens the kick-out duration picker. The sheet itself is dismissed
                            // inside liveShutUp.
                            liveShutUp()
                        }
                    }
                })
            val listDatas = ArrayList<BaseSelectBottomSheet.OptionItem>()
            listDatas.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Report), R.string.Report))
            if (RoomInstance.getInstance()
                    .isManagerPermission(liveUserJson.member?.id, liveUserJson.group_info?.group_role)
            ) {
                listDatas.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Kick_out), R.string.Kick_out))
            }
            sheet.addItems(listDatas)
            sheet.showOption()
            liveEvent(context, "click", "card_more")
        } else if (v === findViewById<FilletLinearLayout>(R.id.ll_chat)) {
            // Status 0 opens the chat screen and closes the sheet. Status 1 asks for confirmation
            // and then runs addFriend. Status 2 only shows a waiting toast. Each branch relies on
            // member being non-null through !!.
            if (liveUserJson.show_message_status == 0) {
                ChatProxy.open(mActivity, liveUserJson.member!!)
                liveEvent(context, "click", "card_chat")
                dismiss()
            } else if (liveUserJson.show_message_status == 1) {
                GLAlertDialog.Builder(context).setMessage(R.string.habi_friend_add_dialog).setConfirm(
                    R.string.Confirm
                ) { addFriend() }.show()
            } else if (liveUserJson.show_message_status == 2) {
                ToastUtil.showLENGTH_SHORT(R.string.habi_friend_wait_accept)
            }
        } else if (v === findViewById<LinearLayout>(R.id.ll_live_user_voice)) {
            // getMicIndex returns -1 when the member holds no seat; the mute button then does
            // nothing and logs nothing.
            val index =
                RoomInstance.getInstance().getMicIndex(
                    liveUserJson.member!!.id
                )
            if (index == -1) {
                return
            }

            val params: HashMap<String, Any?> = HashMap()
            // For another member who is not muted, roomChangeVoice is called as "anchor". Inside
            // that branch close_status is not 1, so the inline expression yields 1. For a muted
            // member, the sheet sends inviteOpenMic instead of unmuting them directly.
            if (!AccountManager.getInstance().isSelf(liveUserJson.member!!.id)) {
                params["reason"] = 1
                if (close_status != 1) {
                    RoomHeartManager.getInstance().roomChangeVoice(
                        liveUserJson.member!!.id,
                        "anchor",
                        index,
                        if (close_status == 1) {
                            0
                        } else {
                            1
                        },
                        mActivity
                    )
                } else {
                    // 无权限 请求
                    RoomHeartManager.getInstance().inviteOpenMic(
                        liveUserJson.member!!.id,
                        mActivity
                    )
                }
            } else {
                params["reason"] = 0
                // For the viewer's own seat, 0 is sent when muted (close_status 1) and 1
                // otherwise. The completion lambda reads close_status when it runs, and it marks
                // isnitiativeClosedVolume only if the value is still 1 then.
                RoomHeartManager.getInstance().roomChangeVoice(
                    liveUserJson.member!!.id,
                    "self",
                    index,
                    if (close_status == 1) {
                        0
                    } else {
                        1
                    },
                    mActivity,
                    null
                ) {
                    if (close_status == 1) {
                        RoomInstance.getInstance().isnitiativeClosedVolume = true
                    }
                }
            }
            // reason is 1 for another member and 0 for oneself. btn is "on" when the member was
            // muted and "off" otherwise.
            params["btn"] = if (close_status == 1) "on" else "off"
            liveEvent(context, "live_click", "room_mic", params)
        } else if (v === findViewById<LinearLayout>(R.id.ll_user_off)) {
            // For another member, userOff is called if they hold a seat; otherwise a seat invite
            // is sent through liveInviteMic. For the viewer's own seat, a PK with
            // pk_song_info.status 2 first asks for confirmation. Both self paths then call userOff
            // as "self" followed by checkRule(context, 3).
            liveEvent(context, "click", "card_seat")
            if (!AccountManager.getInstance().isSelf(liveUserJson.member!!.id)) {
                if (RoomInstance.getInstance().isInMic(liveUserJson.member!!.id)) {
                    userOff(liveUserJson.member!!.id, "anchor")
                } else {
                    liveInviteMic()
                }
            } else {
                val roomDetailJson = RoomInstance.getInstance().roomDetailJson
                val status = roomDetailJson?.pk_song_info?.status
                val pk = roomDetailJson != null && status != null && status == 2
                if (pk) {
                    GLAlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(R.string.PK_is_in_progress_leave)
                        .setConfirm(R.string.Confirm) {
                            userOff(liveUserJson.member!!.id, "self")
                            ChargeRuleUtils.checkRule(context, 3)
                        }
                        .show()
                } else {
                    userOff(liveUserJson.member!!.id, "self")
                    ChargeRuleUtils.checkRule(context, 3)
                }
            }
        } else if (v === findViewById<LiveAvatarView>(R.id.image_avatar)) {
            jumpMember()
        } else if (v === findViewById<FilletLinearLayout>(R.id.ll_follow)) {
            // Only a member whose atted is exactly 0 triggers clickFollow. A null atted, or a
            // member already followed, makes this tap do nothing.
            if (liveUserJson.member != null && liveUserJson.member?.atted != null && liveUserJson.member?.atted == 0) {
                clickFollow()
            }
        } else if (v === findViewById<LinearLayout>(R.id.fl_user_id)) {
            // Copies the same zyid-or-id value the card shows.
            TBUtils.copyTxt((liveUserJson.member?.zyid ?: liveUserJson.member?.id).toString(), R.string.copied)
            liveEvent(context, "click", "card_id_copy")
        } else if (v === findViewById<FakeBoldTextView>(R.id.tv_user_invite_to_join_the_room)) {
            inviteJoinGroup()
        } else if (v === findViewById<ImageView>(R.id.win_user_info_aristocracy)) {
            OpenActivity2Utils.openGuizu(context, liveUserJson.member, "profile_card")
        } else if (v === findViewById<RtlImageView>(R.id.ll_user_gift)) {
            sendGift()
        } else if (v === findViewById<FilletLinearLayout>(R.id.ll_at)) {
            // Posts the member so a listener can start a mention, then calls onBackPresseds with
            // the activity and true.
            EventBus.getDefault().post(ClickAssociateYouEvent(liveUserJson.member))
            BaseParentSheet.onBackPresseds(mActivity, true)
        } else if (v === findViewById<FakeBoldTextView>(R.id.tv_family_name)) {
            // Logs the current room id, then opens the family page with information_card as the
            // source.
            val params: HashMap<String, Any?> = HashMap()
            val roomJson = RoomInstance.getInstance().roomJson
            params["room_id"] = roomJson?.room_id
            liveEvent(context, "click", "card_room", params)
            FamilyDetailsActivity.open(
                context,
                liveUserJson.family?.family_id,
                "information_card",
                RoomInstance.getInstance().roomJson?.room_id
            )
        } else if (v === findViewById<SpecialEmojiView>(R.id.image1) ||
            v === findViewById<SpecialEmojiView>(R.id.image2) ||
            v === findViewById<SpecialEmojiView>(R.id.image3) ||
            v === findViewById<SpecialEmojiView>(R.id.image4)) {
            //点击特殊表情
            val api = GameApi()
            val rid = RoomInstance.getInstance().roomId
            val propId = (v as SpecialEmojiView).data?.id
            // propId comes from the tapped SpecialEmojiView's data, and the prop targets this
            // card's member in the current room.
            val observable = api.send_emoji_prop(propId, rid, liveUserJson.member?.id)
            observable.mainThread().progressSubscribe(
                {
                    // Status 2 opens a non-cancelable dialog with the chip amount from the
                    // response and an offer to open the wallet. The sheet is dismissed on every
                    // successful response, including status 2, after that dialog is shown. A
                    // failed request shows a toast and keeps the sheet open.
                    if (it.status == 2) {
                        // 金额不足
                        GLAlertDialog.Builder(context).setMessage(
                            resources.getString(R.string.Ludo_SpEmoji_chip, it.chips.toString()),
                            AppController.instance?.getString(R.string.Alert)
                        ).setConfirm(R.string.Yes) {
                            OpenWalletUtils.openWallet1(
                                context,
                                "my",
                                from_room = RoomInstance.getInstance().roomId ?: 0L
                            )
                        }.setCancel(R.string.No) {
                        }.setCancelable(false).show()
                    }
                    dismiss()
                },
                context,
                onError = { ToastUtil.showLENGTH_SHORT(it) }
            )
        } else if (v !== findViewById<ConstraintLayout>(R.id.fl_people_detail)) {
            if (v === findViewById<View>(R.id.fl_vip)) {
                val config = LiveConfig.getLiveConfig()
                val vipConfig = config.vip_config
                val url = vipConfig?.vip_homepage_url
                // Opens the VIP page URL from the live config, with an other_info query value that
                // marks the source as profile_card.
                SchemeUtils.openActivityByUrl(
                    context,
                    SchemeURIWrapper.addQueryParameterDecodeValue(url, "other_info", "{\"from\":\"profile_card\"}")
                )
            } else if (v === findViewById<View>(R.id.cl_medal_container)) {
                val config = LiveConfig.getLiveConfig()
                val medalConfigJson = config.new_medal_config
                val url: String? = medalConfigJson?.url
                val content: JSONObject = JSONObject()
                // otherMid is added only when the card is not the viewer's own, so the medal page
                // opens for the right user. from is always information_card.
                if (!HiyaBase.isSelf(liveUserJson.member?.id)){
                    content.put("otherMid", liveUserJson.member?.id)
                }
                content.put("from", "information_card")
                SchemeUtils.openActivityByUrl(
                    context, url, otherInfoJson = content, isMainInit = false
                )
            }
        }
    }

    /**
     * On success, the chat button switches to Pending and show_message_status becomes 2, so the
     * next chat tap shows the waiting toast instead of asking again. A failure only shows a toast,
     * and the status stays 1.
     */
    private fun addFriend() {
        userApi.userAddFriend(AccountManager.getInstance().id, liveUserJson.member?.id).mainThread()
            .subscribe({
                findViewById<ImageView>(R.id.iv_user_chat).setImageResource(R.drawable.ic_habi_user_sheet_wait)
                findViewById<TextView>(R.id.tv_user_msg).text = resources.getString(R.string.habi_pending)
                ToastUtil.showLENGTH_SHORT(R.string.habi_friend_add_tip)
                liveUserJson.show_message_status = 2
            }) { t: Throwable -> ToastUtil.showLENGTH_SHORT(t) }
    }

    /**
     * Sets the listener on the base sheet's mBottomInAnimation, replacing any listener set there
     * before. When the entry slide ends, an emoji row that is not GONE fades in over 300ms, and
     * then all four emoji views fly out from the avatar.
     */
    fun setImageViewShow() {
        mBottomInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // 特殊表情
                if (findViewById<View>(R.id.ll_special_emoji).visibility != View.GONE) {
                    findViewById<View>(R.id.ll_special_emoji).visibility = View.VISIBLE
                    val alpha = AlphaAnimation(0f, 1f)
                    alpha.duration = 300
                    findViewById<View>(R.id.ll_special_emoji).startAnimation(alpha)
                }
                startFourEmojiAnimation()
            }
        })
    }

    /**
     * Reads the avatar's and each emoji slot's on-screen positions once the sheet is in place. All
     * four slots are animated, including any left hidden.
     */
    fun startFourEmojiAnimation() {
        val headLoc = intArrayOf(0, 0)
        findViewById<LiveAvatarView>(R.id.image_avatar).getLocationOnScreen(headLoc)
        // 特殊表情 1
        val intArray1 = intArrayOf(0, 0)
        findViewById<SpecialEmojiView>(R.id.image1).getLocationOnScreen(intArray1)
        startMyAnimation(findViewById(R.id.image1), headLoc, intArray1)
        // 特殊表情 2
        val intArray2 = intArrayOf(0, 0)
        findViewById<SpecialEmojiView>(R.id.image2).getLocationOnScreen(intArray2)
        startMyAnimation(findViewById(R.id.image2), headLoc, intArray2)
        // 特殊表情 3
        val intArray3 = intArrayOf(0, 0)
        findViewById<SpecialEmojiView>(R.id.image3).getLocationOnScreen(intArray3)
        startMyAnimation(findViewById(R.id.image3), headLoc, intArray3)
        // 特殊表情 4
        val intArray4 = intArrayOf(0, 0)
        findViewById<SpecialEmojiView>(R.id.image4).getLocationOnScreen(intArray4)
        startMyAnimation(findViewById(R.id.image4), headLoc, intArray4)
    }

    /**
     * Each axis starts at the avatar centre minus the emoji centre and eases to 0 over 200ms, so
     * the emoji seems to fly out of the avatar. For example, an avatar at x=100 with width 80 has
     * centre 140; an emoji at x=300 with width 40 has centre 320, so translationX starts at -180.
     * The halves use integer division.
     */
    private fun startMyAnimation(
        imageView: View,
        headLocation: IntArray,
        imageLocation: IntArray
    ) {
        val avatar = findViewById<LiveAvatarView>(R.id.image_avatar)
        val translatio = ObjectAnimator.ofFloat(
            imageView, "translationX",
            headLocation[0] + avatar.width / 2 - (imageLocation[0] + imageView.width / 2).toFloat(), 0F
        )
        translatio.duration = 200
        translatio.interpolator = AccelerateDecelerateInterpolator()
        translatio.start()
        val animator = ObjectAnimator.ofFloat(
            imageView, "translationY",
            headLocation[1] + avatar.height / 2 - (imageLocation[1] + imageView.height / 2).toFloat(), 0F
        )
        animator.duration = 200
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    /**
     * Falls back to id 0 when the member is null; the arguments 1 and 0 are passed as they stand.
     */
    private fun jumpMember() {
        UserDetails3Activity.open(
            context,
            liveUserJson.member?.id ?: 0,
            1,
            0
        )
    }

    /**
     * Posts the member id (0 when null) with information_card as the source, then closes the
     * sheet.
     */
    private fun sendGift() {
        EventBus.getDefault().post(
            ClickUserGiftEvent(
                liveUserJson.member?.id ?: 0,
                "information_card"
            )
        )
        dismiss()
    }

    /**
     * A non-null, non-zero atted cancels the follow; anything else adds one, with profile_card as
     * the source and the current room id. From onClick only the add path is reached, because that
     * tap requires atted 0.
     */
    private fun clickFollow() {
        liveUserJson.member?.let { info ->
            val followId = info.id
            val observable: Observable<JSONObject> = if (info.atted != null && info.atted != 0) {
                userApi.attentionCancel(followId)
            } else {
                userApi.attentionAdd(
                    followId,
                    "profile_card",
                    RoomInstance.getInstance().roomId
                )
            }
            observable.mainThread().compose(this.bindUntilEvent()).progressSubscribe({ json ->
                val follow = json?.optInt("isFollow", 0)
                liveUserJson.member?.atted = follow
                checkFollow()
                // Broadcasts the new follow state so other screens showing this member can update.
                EventBus.getDefault().post(UserFollowEvent(followId, follow))
                if ((follow ?: 0) > 0) {
                    AdjustEventUtils.sendFollow()
                }
                if ((follow ?: 0) > 0) {
                    NotificationDialogUtils.openNotificationPermissionDialog(mActivity)
                }
            }, mActivity, true)
        }
    }

    private fun checkFollow() {
        // The Elvis operator binds tighter than ==, so a null atted counts as 0 and shows the
        // Follow style: an MC_1 fill with CT_1 text. Any other value shows Following, with a CG_3
        // fill and TC_3 text.
        if (liveUserJson.member?.atted ?: 0 == 0) {
            findViewById<ImageView>(R.id.iv_sheet_follow).run {
                setImageResource(R.drawable.ic_habi_user_sheet_follow)
            }
            findViewById<FilletLinearLayout>(R.id.ll_follow).run {
                filletViewModel?.fillColor = ContextCompat.getColor(context, R.color.MC_1)
            }
            findViewById<TextView>(R.id.tv_sheet_follow).run {
                text = resources.getString(R.string.Follow)
                setTextColor(resources.getColor(R.color.CT_1))
            }
        } else {
            findViewById<ImageView>(R.id.iv_sheet_follow).run {
                setImageResource(R.drawable.ic_habi_user_sheet_followed)
            }
            findViewById<FilletLinearLayout>(R.id.ll_follow).run {
                filletViewModel?.fillColor = ContextCompat.getColor(context, R.color.CG_3)
            }
            findViewById<TextView>(R.id.tv_sheet_follow).run {
                text = resources.getString(R.string.Following)
                setTextColor(resources.getColor(R.color.TC_3))
            }
        }
    }

    /**
     * Recomputes which action buttons the viewer sees. The checks rely on isSelf,
     * OfficialUtils.isOfficial, isInMic and isManagerPermission. It also runs from the room's
     * updateDetail callback, so role or seat changes redraw the card. It ends with updateView to
     * collapse empty rows.
     */
    private fun checkAction() {
        findViewById<UserNameGendeLayout>(R.id.userNameGendeLayout).setIvFangzhuImg(
            liveUserJson.group_info?.group_role,
            liveUserJson.group_info?.joined
        )
        // The report/more button is hidden for the viewer's own card and for official accounts.
        // For others it is shown, and it switches to the "more" icon when Kick out will be
        // offered.
        if (!AccountManager.getInstance().isSelf(liveUserJson.member?.id)) {
            if (OfficialUtils.isOfficial(liveUserJson.member?.id)) {
                findViewById<View>(R.id.iv_report).visibility = View.INVISIBLE
            } else {
                findViewById<View>(R.id.iv_report).visibility = View.VISIBLE
                if (RoomInstance.getInstance()
                        .isManagerPermission(liveUserJson.member?.id, liveUserJson.group_info?.group_role)
                ) {
                    findViewById<ImageView>(R.id.iv_report).setImageResource(R.drawable.ic_live_user_more_black)
                }
            }
        } else {
            findViewById<View>(R.id.iv_report).visibility = View.INVISIBLE
        }
        // On the viewer's own card the social buttons and room invite are removed. The mic buttons
        // appear only while the viewer holds a seat.
        if (AccountManager.getInstance().isSelf(liveUserJson.member?.id)) {
            findViewById<View>(R.id.ll_follow).visibility = View.GONE
            findViewById<View>(R.id.ll_chat).visibility = View.GONE
            findViewById<View>(R.id.ll_at).visibility = View.GONE
            findViewById<View>(R.id.tv_user_invite_to_join_the_room).visibility = View.GONE
            if (RoomInstance.getInstance().isInMic(
                    liveUserJson.member?.id
                )
            ) {
                showMicAndVoice()
            } else {
                hideMicAndVoice()
                findViewById<View>(R.id.ll_user_off).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.ll_follow).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_chat).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_at).visibility = View.VISIBLE
            if (RoomInstance.getInstance().isInMic(
                    liveUserJson.member?.id
                )
            ) {
                // A seated member gets both mic buttons only when isManagerPermission passes.
                // Otherwise both are removed.
                if (RoomInstance.getInstance().isManagerPermission(
                        liveUserJson.member?.id,
                        liveUserJson.group_info?.group_role
                    )
                ) {
                    showMicAndVoice()
                } else {
                    hideMicAndVoice()
                    findViewById<View>(R.id.ll_user_off).visibility = View.GONE
                }
            } else {
                hideMicAndVoice()
                // For an unseated member with permission, ll_user_off is relabelled as an invite
                // to the mic with the mic-up icon, and onClick sends liveInviteMic for that case.
                if (RoomInstance.getInstance().isManagerPermission(
                        liveUserJson.member?.id,
                        liveUserJson.group_info?.group_role
                    )
                ) {
                    findViewById<FilletImageView>(R.id.iv_user_off)
                        .setImageResource(R.drawable.ic_new_live_user_mic_up)
                    findViewById<TextView>(R.id.tv_user_off).text =
                        resources.getString(R.string.Hiya_information_card_on)
                    findViewById<View>(R.id.ll_user_off).visibility =
                        View.VISIBLE
                } else {
                    findViewById<View>(R.id.ll_user_off).visibility =
                        View.GONE
                }
            }
            if (RoomInstance.getInstance()
                    .isManagerPermission(liveUserJson.member?.id, liveUserJson.group_info?.group_role)
            ) {
                // The room invite is offered only to viewers with permission, and only when the
                // member has not joined; a null group_info counts as not joined.
                if (liveUserJson.group_info != null && liveUserJson.group_info?.joined == true) {
                    findViewById<View>(R.id.tv_user_invite_to_join_the_room).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.tv_user_invite_to_join_the_room).visibility = View.VISIBLE
                }
            } else {
                findViewById<View>(R.id.tv_user_invite_to_join_the_room).visibility = View.GONE
            }
        }
        updateView()
    }

    /**
     * Sets ll_user_off to the take-off-seat label and icon. The mute button reflects close_status:
     * 1 shows Unmute with the voice-on icon, and anything else shows Mute.
     */
    private fun showMicAndVoice() {
        findViewById<View>(R.id.ll_user_off).visibility = View.VISIBLE
        findViewById<FilletImageView>(R.id.iv_user_off).setImageResource(R.drawable.ic_new_live_user_mic_down)
        findViewById<TextView>(R.id.tv_user_off).text =
            resources.getString(R.string.Hiya_information_card_off)
        findViewById<View>(R.id.ll_live_user_voice).visibility = View.VISIBLE
        if (close_status == 1) {
            findViewById<FilletImageView>(R.id.iv_live_user_voice).setImageResource(R.drawable.ic_new_live_user_voice_on)
            findViewById<TextView>(R.id.tv_live_user_voice).text =
                resources.getString(R.string.Unmute)
        } else {
            findViewById<FilletImageView>(R.id.iv_live_user_voice).setImageResource(R.drawable.ic_new_live_user_voice_off)
            findViewById<TextView>(R.id.tv_live_user_voice).text = resources.getString(R.string.Mute)
        }
        updateView()
    }

    /**
     * Hides only the mute button. Callers that also want the seat button gone hide ll_user_off
     * themselves.
     */
    fun hideMicAndVoice() {
        findViewById<View>(R.id.ll_live_user_voice).visibility = View.GONE
        updateView()
    }

    private fun liveInviteMic() {
        // Invites this one member to a seat in the current room, using room id 0 when it is null.
        // -1 is passed as it stands, and a successful response changes nothing on the card.
        liveApi.liveInviteMicV2(
            RoomInstance.getInstance().roomId ?: 0,
            arrayListOf(liveUserJson.member?.id),
            -1
        )
            .mainThread()
            .progressSubscribe({ }, mActivity)
    }

    private fun inviteJoinGroup() {
        // Logs the tap, then asks the server to invite the member into the room's group; the card
        // is not changed on success.
        liveEvent(context, "click", "card_invite_room")
        liveApi.inviteJoinGroup(RoomInstance.getInstance().roomId ?: 0, liveUserJson.member?.id).mainThread()
            .progressSubscribe({ }, mActivity)
    }

    /**
     * The picker's options come from shut_up_config in the live config. On confirm, the selected
     * id (0 when none) is sent with "add", the room id and 0. mid is captured when the dialog
     * opens. The sheet is dismissed right after show(), so the dialog outlives it.
     */
    private fun liveShutUp() {
        val builder: GLAlertDialog.Builder = GLAlertDialog.Builder(context)
            .setTitle(R.string.Hiya_Choose_kick_out_time)
            .setPickData(LiveConfig.getLiveConfig().shut_up_config?.shut_up_type_list)
            .setCancel(R.string.cancel) {}
        val mid = liveUserJson.member?.id
        builder.setConfirm(
            R.string.Confirm
        ) {
            val select_id = builder.getAdapterSelectId()
            val select_definite = select_id ?: 0
            val roomApi = RoomApi()
            val ob = roomApi.liveShutUp(
                mid, "add",
                RoomInstance.getInstance().roomId ?: 0,
                0, select_definite
            )
            ob.mainThread().progressSubscribe({ }, context)
        }.show()
        dismiss()
    }

    /**
     * Collapses a container only when every button in it is GONE; INVISIBLE still counts as shown.
     * For example, when follow, chat and at are all GONE on the viewer's own card, the whole
     * social row disappears.
     */
    private fun updateView() {
        if (findViewById<FilletLinearLayout>(R.id.ll_follow).visibility == View.GONE
            && findViewById<FilletLinearLayout>(R.id.ll_chat).visibility == View.GONE
            && findViewById<FilletLinearLayout>(R.id.ll_at).visibility == View.GONE
        ) {
            findViewById<View>(R.id.ll_user_operating_icon).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll_user_operating_icon).visibility = View.VISIBLE
        }
        if (findViewById<LinearLayout>(R.id.ll_live_user_voice).visibility == View.GONE
            && findViewById<LinearLayout>(R.id.ll_user_off).visibility == View.GONE
        ) {
            findViewById<View>(R.id.ll_voice_bottom).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll_voice_bottom).visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the member holds no seat. For role "anchor", when the room is not a
     * birthday room and the member is not the host, the seat is blocked with liveBlockMic and the
     * method returns without closing the sheet. The other cases call roomDownMic and dismiss the
     * sheet on success: role "self", a birthday room, or the host.
     */
    private fun userOff(mid: Long, role: String) {
        val micIndex = RoomInstance.getInstance().getMicIndex(mid)
        if (micIndex == -1) {
            return
        }
        if (role == "anchor") {
            if (RoomInstance.TYPE_BIRTHDAY != RoomInstance.getInstance().type && !RoomInstance.getInstance().isHost(
                    mid
                )
            ) {
                RoomHeartManager.getInstance().liveBlockMic(
                    micIndex,
                    "block",
                    context,
                    mid,
                    1L
                )
                return
            }
        }
        val downMic = liveApi.roomDownMic(
            mid,
            role,
            RoomInstance.getInstance().roomId ?: 0,
            micIndex
        ).mainThread().compose(
            bindUntilEvent()
        )
        downMic.progressSubscribe({ dismiss() }, mActivity)
    }

    /**
     * Refetches this member's info for the current room, replaces liveUserJson and redraws through
     * setData. The result is asserted non-null with !!, so a null body throws inside the success
     * handler.
     */
    fun updateData() {
        val ob: Observable<GiftUserJson> =
            liveApi.liveUserInfo(liveUserJson.member?.id, RoomInstance.getInstance().roomId).mainThread()
                .compose(
                    bindUntilEvent()
                )
        ob.progressSubscribe({ json: GiftUserJson? ->
            liveUserJson = json!!
            setData()
        })
    }

    /**
     * Runs on the main thread through EventBus. It ignores null events and updates for any other
     * member. Otherwise it merges the new fields into the existing member object and redraws
     * through setData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUser(event: UpdateMemberEvent?) {
        if (event == null) {
            return
        }
        if (liveUserJson.member == null || event.memberJson.id != liveUserJson.member?.id) {
            return
        }
        if (liveUserJson.member == null) {
            return
        }
        MemberUtils.updateMember(liveUserJson.member!!, event.memberJson)
        setData()
    }

    /**
     * Runs checkRule(context, 2) after the base dismissal, whichever path closed the sheet.
     */
    override fun performDismiss() {
        super.performDismiss()
        ChargeRuleUtils.checkRule(context, 2)
    }

    /**
     * Registration is paired with onDetachedFromWindow. The isRegistered check matters because
     * EventBus throws when the same subscriber registers twice.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Undoes each registration made in onAttachedToWindow. It also cancels a pending guideRunnable
     * posted on cl_ari_share_guide.
     */
    public override fun onDetachedFromWindow() {
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        super.onDetachedFromWindow()
        findViewById<ConstraintLayout>(R.id.cl_ari_share_guide).removeCallbacks(guideRunnable)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * onDraw runs before the items are drawn and opens an offscreen layer over the whole list, so
     * the items draw into it. onDrawOver then paints a gradient with DST_IN, which keeps each
     * layer pixel scaled by the gradient's alpha. restoreToCount then composites the faded layer
     * onto the canvas.
     */
    inner class ItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Holds the saveLayer result from onDraw so onDrawOver can restore to exactly that level.
         */
        private var layerId = 0
        /**
         * True until the first onDrawOver, which posts a single extra redraw of the list.
         */
        var recycleViewFirstDraw = true
        /**
         * The fade band is 30dp wide at the list's trailing edge.
         */
        private var topGradientWidth = UIUtils.dpToPx(30f).toFloat()
        /**
         * DST_IN keeps the existing pixels, multiplied by the alpha of what is drawn on top.
         */
        val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        /**
         * One Paint serves both saveLayer and the gradient.
         */
        val paint = Paint()
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val rectF = RectF(
                0f, 0f,
                parent.width.toFloat(), parent.height.toFloat()
            )
            // Builds below Lollipop need the explicit ALL_SAVE_FLAG form of saveLayer.
            layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.saveLayer(rectF, paint)
            } else {
                c.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG)
            }
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // A 4dp gap goes on the right side of every item, in both layout directions.
            outRect.right = UIUtils.dpToPx(4f)
        }

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)
            paint.xfermode = mXfermode
            // In right-to-left layouts the fade sits on the left edge, from transparent at x=0 to
            // black at 30dp. Transparent erases the items and black keeps them. Otherwise it sits
            // on the right edge; for a 600px list with a 90px band, items fade between x=510 and
            // x=600.
            if (RtlUtils.isRtl()) {
                val shader = LinearGradient(
                    0f, 0f, topGradientWidth, 0f, intArrayOf(
                        Color.TRANSPARENT, Color.BLACK
                    ), null, Shader.TileMode.CLAMP
                )
                paint.shader = shader
                canvas.drawRect(
                    0f, 0f, topGradientWidth,
                    parent.bottom.toFloat(), paint
                )
            } else {
                val shader = LinearGradient(
                    parent.width.toFloat() - topGradientWidth,
                    0f,
                    parent.width.toFloat(),
                    0f,
                    intArrayOf(
                        Color.BLACK, Color.TRANSPARENT
                    ),
                    null,
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                canvas.drawRect(
                    parent.width.toFloat() - topGradientWidth,
                    0f,
                    parent.width.toFloat(),
                    parent.bottom.toFloat(),
                    paint
                )
            }
            // Clearing the xfermode here means the next onDraw passes this paint to saveLayer
            // without DST_IN.
            paint.xfermode = null
            canvas.restoreToCount(layerId)

            // Runs once: the first frame posts one more invalidate, and later frames skip this.
            if (recycleViewFirstDraw) {
                recycleViewFirstDraw = false
                parent.postInvalidate()
            }
        }
    }
}
