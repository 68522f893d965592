/*
 * A bottom sheet that shows one group-chat member's profile card and acts on it. The companion's
 * showStaticOption fetches the member through GroupApi and only then builds and shows the sheet.
 * The constructor wires the click targets and the gift list, then setData fills every view from
 * userJson and finishes with checkAction and checkFollow, which set the action buttons. Follow,
 * mute and unmute call the server and write the result back into the same userJson, so later menus
 * and icons reflect it. While attached to a window the sheet listens for UpdateMemberEvent, merges
 * the newer member data and re-runs setData.
 */
package com.global.live.ui.group.sheet

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.group.GroupUserInfoJson
import com.global.base.json.live.GiftJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.OfficialUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.event.ChatGroupAssociateYouEvent
import com.global.live.event.ChatGroupSendGiftEvent
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.live.adapter.UserSheetGiftAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.UpdateMemberEvent
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.utils.MemberUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.ReportUtils
import com.global.live.utils.RtlUtils
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.UserGenderAndVipLayout2
import com.global.live.widget.UserNameGendeLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.fillet.FilletLabelConstraintLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rx.Observable

class ChatGroupUserSheet(
    activity: Activity,
    var userJson: GroupUserInfoJson,
    var group_id: Long,
    var role: Int? = null
) : BaseBottomSheet(activity), View.OnClickListener{
    /**
     * Created on first use; only clickFollow uses it.
     */
    private val userApi: UserApi by lazy {
        UserApi()
    }

    /**
     * Defaults to an empty string; nothing in this class reads it.
     */
    var from: String? = ""

    /**
     * Must be assigned in init before setData runs, because setData hands the merged gift list to
     * it.
     */
    private lateinit var giftAdapter: UserSheetGiftAdapter


    override fun getLayoutResId(): Int? {
        return R.layout.sheet_group_chat_user_info
    }


    /**
     * Every clickable view routes to onClick, which tells them apart by object identity.
     */
    init {
        findViewById<LiveAvatarView>(R.id.image_avatar).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sheet_follow).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_user_chat).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_report).setOnClickListener(this)
        findViewById<WebImageView>(R.id.win_user_info_aristocracy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_user_gift).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_user_id).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_associate_you).setOnClickListener(this)
        findViewById<FilletLabelConstraintLayout>(R.id.flcl_sheet_family).setOnClickListener(this)

        // Long press copies zyid, or id when zyid is null. Returning false leaves the long press
        // unconsumed.
        findViewById<FakeBoldTextView>(R.id.tv_user_id).setOnLongClickListener{
                        val idInfo = userJson.member?.zyid?:userJson.member?.id
                        TBUtils.copyTxt(idInfo.toString(), R.string.copied)
                        false
                    }
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setGravityHorizontal(0)
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setMinLineHeight(UIUtils.dpToPx(22f))
        findViewById<AutoResizeTextView>(R.id.tv_user_info_aristocracy).setMinTextSize(5f)

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Keyed by the member id, so the adapter is tied to the user this card was opened for.
        giftAdapter = UserSheetGiftAdapter(activity, userJson.member?.id, 2)
        findViewById<RecyclerView>(R.id.rvGiftList).apply {
            layoutManager = linearLayoutManager
            adapter = giftAdapter
        }
        // With nested scrolling off, horizontal drags on the gift row are not dispatched as nested
        // scrolls to the sheet's parents.
        findViewById<RecyclerView>(R.id.rvGiftList).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.rvGiftList).isNestedScrollingEnabled = false

        // The decoration opens an offscreen layer in onDraw and closes it in onDrawOver. The gift
        // items are drawn between those two calls.
        findViewById<RecyclerView>(R.id.rvGiftList).addItemDecoration(ItemDecoration())


        // Needs giftAdapter to be set already, because the lateinit field is read inside setData.
        setData()

        // Hides the mention button on the viewer's own card.
        if (AccountManager.getInstance().isSelf(userJson.member?.id)){
            findViewById<ImageView>(R.id.iv_associate_you).visibility =  View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_associate_you).visibility =  View.VISIBLE
        }

        // Only when the sheet is opened from the group chat screen.
        if (activity is ChatGroupActivity){
            activity.hideInput()
        }
    }

    /**
     * This is also re-run by updateUser for the same sheet, so each branch sets visibility both
     * ways instead of only showing views. If member is null, the views that depend on the member
     * keep their current state.
     */
    private fun setData() {

        userJson.member?.let { memberJson ->
            findViewById<LiveAvatarView>(R.id.image_avatar).setAvatar(memberJson)

            findViewById<UserNameGendeLayout>(R.id.userNameGendeLayout).setData(
                memberJson, R.color.CT_1
            )

            StringUtil.setText(findViewById<FakeBoldTextView>(R.id.tv_user_desc), memberJson.sign)
            GlideLoader.loadWebP(findViewById<ImageView>(R.id.wiv_avatar_ext), memberJson.live_privilege?.avatar?.icon)
            findViewById<FakeBoldTextView>(R.id.tv_user_id).apply {
                // For example, zyid 8800 gives "ID:8800". If zyid is null, the numeric id is shown
                // instead.
                text = "ID:${memberJson.zyid?: memberJson.id}"

            }
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setAristocracy(memberJson.aristocracy)
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setVipXunzhangContainer(memberJson.live_privilege)
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setXunzhangContainer(memberJson.live_privilege)

            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setCountry(memberJson.flag)

            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setWealthLevel(memberJson.wealth_level)
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setCharmLevel(memberJson.charm_level)
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setNewUser(memberJson.is_new_user)
            findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).updateView()


            // The special icon is shown only when its URL is non-empty.
            if (!memberJson.special_icon.isNullOrEmpty()) {
                findViewById<WebImageView>(R.id.iv_user_id).visibility = View.VISIBLE
                findViewById<WebImageView>(R.id.iv_user_id).setImageURI(memberJson.special_icon)
            } else {
                findViewById<WebImageView>(R.id.iv_user_id).visibility = View.GONE
            }

            // Custom card images are used only when card_url is non-empty. A missing profile and
            // an empty card_url both fall back to ftv_user_info_bg.
            memberJson.live_privilege?.profile?.let {
                if (!memberJson.live_privilege?.profile?.card_url.isNullOrEmpty()) {
                    findViewById<FilletTextView>(R.id.ftv_user_info_bg).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_user_info_bg).visibility = View.VISIBLE
                    findViewById<WebImageView>(R.id.win_user_info_bg).setImageURI(memberJson.live_privilege?.profile?.card_url)
                    findViewById<WebImageView>(R.id.win_user_info_top_left).setImageURI(memberJson.live_privilege?.profile?.left_url)
                    findViewById<WebImageView>(R.id.win_user_info_top_right).setImageURI(memberJson.live_privilege?.profile?.right_url)
                } else {
                    findViewById<FilletTextView>(R.id.ftv_user_info_bg).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_user_info_bg).visibility = View.GONE
                }
            } ?: run {
                findViewById<FilletTextView>(R.id.ftv_user_info_bg).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_user_info_bg).visibility = View.GONE
            }

            // A null aristocracy counts as level 0. The aristocracy label needs both a level above
            // 0 and a non-empty introduce_icon.
            val level = memberJson.aristocracy?.level ?: 0

            if (level > 0) {

                if (!memberJson.aristocracy?.introduce_icon.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility = View.VISIBLE
                    findViewById<WebImageView>(R.id.win_user_info_aristocracy).setImageURI(memberJson.aristocracy?.introduce_icon)

                    // Mirrors the image horizontally for right-to-left layouts.
                    if (RtlUtils.isRtl()) {
                        findViewById<WebImageView>(R.id.win_user_info_aristocracy).rotationY = 180f
                    }

                    findViewById<AutoResizeTextView>(R.id.tv_user_info_aristocracy).text =
                        memberJson.aristocracy?.name ?: ""
                } else {
                    findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility = View.GONE
                }

            } else {
                findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility = View.GONE
            }
        }

        if (userJson.family != null) {
            findViewById<FrameLayout>(R.id.fl_sheet_family).visibility = View.VISIBLE

            findViewById<FakeBoldTextView>(R.id.tv_family_name).text = userJson.family?.name ?: ""

            findViewById<WebImageView>(R.id.iv_sheet_family_icon).setImageURI(userJson.family?.level_info?.icon)

            val cardBg = userJson.family?.level_info?.live_card_bg

            // An empty or null list uses the two fixed colors. Two or more entries are parsed in
            // order. A single entry is parsed twice, so ["#112233"] becomes two copies of that
            // color. The array therefore always has at least two entries.
            val colors = if (cardBg.isNullOrEmpty()) {
                intArrayOf(
                    ColorUtils.parseColor("#CAB08F"),
                    ColorUtils.parseColor("#AA8351")
                )
            } else {
                if (cardBg.size > 1) {
                    val result = IntArray(cardBg.size)
                    for (i in cardBg.indices) {
                        result[i] = ColorUtils.parseColor(cardBg[i])
                    }
                    result
                } else {
                    IntArray(2) {
                        ColorUtils.parseColor(cardBg[0])
                    }
                }
            }

            findViewById<FilletLabelConstraintLayout>(R.id.flcl_sheet_family).filletViewModel.setColors(
                colors
            )
        } else {
            findViewById<FrameLayout>(R.id.fl_sheet_family).visibility = View.GONE
        }

        // The shared row is hidden only when neither label is visible. If both are visible, they
        // sit at opposite ends. If only one is visible, it is centered.
        if (findViewById<FrameLayout>(R.id.fl_sheet_family).visibility != View.VISIBLE && findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.fl_user_info_aristocracy_family).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.fl_user_info_aristocracy_family).visibility = View.VISIBLE

            if (findViewById<FrameLayout>(R.id.fl_sheet_family).visibility == View.VISIBLE && findViewById<FrameLayout>(R.id.fl_user_info_aristocracy).visibility == View.VISIBLE) {
                (findViewById<FrameLayout>(R.id.fl_sheet_aristocracy).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.END
                (findViewById<FilletLabelConstraintLayout>(R.id.flcl_sheet_family).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.START
            } else {
                (findViewById<FrameLayout>(R.id.fl_sheet_aristocracy).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                (findViewById<FilletLabelConstraintLayout>(R.id.flcl_sheet_family).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
            }
        }

        // The gravity fields were changed in place on the existing layout params, which does not
        // trigger a layout pass by itself.
        findViewById<FrameLayout>(R.id.fl_sheet_aristocracy).requestLayout()
        findViewById<FilletLabelConstraintLayout>(R.id.flcl_sheet_family).requestLayout()

        // Backpack gifts come first and are tagged gift_type -1; regular gifts follow and are
        // tagged 0. The JSON objects are changed in place. For example, 2 backpack gifts and 3
        // regular gifts give 5 rows, with the backpack gifts at positions 0 and 1.
        val gifts = ArrayList<GiftJson>()

        if (!userJson.backpack_gift_list.isNullOrEmpty()){
            val data = userJson.backpack_gift_list!!
            data.forEach {
                it.gift_type = -1
            }
            gifts.addAll(data)
        }

        if (!userJson.gift_list.isNullOrEmpty()){
            val data = userJson.gift_list!!
            data.forEach {
                it.gift_type = 0
            }
            gifts.addAll(data)
        }

        giftAdapter.setData(gifts)

        // Posted so it runs after the new data is laid out. It resets the row to its first gift,
        // including after a refresh.
        findViewById<RecyclerView>(R.id.rvGiftList).post {
            if (findViewById<RecyclerView>(R.id.rvGiftList) == null) return@post
            (findViewById<RecyclerView>(R.id.rvGiftList).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                0,
                0
            )
        }

        // checkAction ends by recomputing the action row from the button visibilities. checkFollow
        // only swaps the follow icon.
        checkAction()
        checkFollow()
    }

    override fun onClick(v: View?) {
        // All handling runs only when FastClickUtils.isFastClick() returns true; otherwise the tap
        // is ignored.
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<ImageView>(R.id.iv_report)) {
                // Role 1 or 2 with a positive group_id opens a menu of options. Anyone else
                // reports the user directly.
                if (isManagerPermission() && group_id > 0){

                    // Each option's id is its string resource id, and the listener matches its
                    // first argument against those ids.
                    val sheetItemClickListener =
                        BaseSelectBottomSheet.OnSheetItemClickListener { position, extra ->
                            if (position == R.string.Report){
                                ReportUtils.report(context, "user", userJson.member?.id)
                            } else if (position == R.string.Mute) {
                                mute()
                            } else if (position == R.string.Unmute) {
                                unmute()
                            }
                        }
                    val sheet1 = SelectBottomSheet(mActivity, sheetItemClickListener)

                    val list = ArrayList<BaseSelectBottomSheet.OptionItem>()

                    // The current mute flag decides the first option: mute 1 offers Unmute, and
                    // any other value offers Mute. Report is always added last.
                    if (userJson.group_member_info?.mute == 1){
                        list.add(
                            BaseSelectBottomSheet.OptionItem(
                                /* text = */ AppController.instance?.getString(R.string.Unmute),
                                /* id = */ R.string.Unmute
                            )
                        )

                    } else {
                        list.add(
                            BaseSelectBottomSheet.OptionItem(
                                /* text = */ AppController.instance?.getString(R.string.Mute),
                                /* id = */ R.string.Mute
                            )
                        )

                    }

                    list.add(
                        BaseSelectBottomSheet.OptionItem(
                            /* text = */ AppController.instance?.getString(R.string.Report),
                            /* id = */ R.string.Report
                        )
                    )

                    sheet1.addItems(list)
                    sheet1.showOption()
                } else {
                    ReportUtils.report(context, "user", userJson.member?.id)
                }
                return
            }

            if (v === findViewById<ImageView>(R.id.iv_user_chat)) {
                // Opens a private chat with this member and closes the sheet.
                ChatProxy.open(mActivity, userJson.member!!)
                dismiss()
                return
            }

            if (v === findViewById<LiveAvatarView>(R.id.image_avatar)) {
                jumpMember()
                return
            }

            if (v === findViewById<ImageView>(R.id.iv_sheet_follow)) {
                // Acts only when atted is exactly 0. A null atted or any other value does nothing.
                if (userJson.member?.atted == 0) {
                    clickFollow()
                }
                return
            }

            if (v === findViewById<FakeBoldTextView>(R.id.tv_user_id)){
                val idInfo = userJson.member?.zyid?:userJson.member?.id
                TBUtils.copyTxt(idInfo.toString(), R.string.copied)
            }

            if (v === findViewById<WebImageView>(R.id.win_user_info_aristocracy)){
                OpenActivity2Utils.openGuizu(context, userJson.member,"information_card")
            }

            if (v === findViewById<LinearLayout>(R.id.ll_user_gift)){
                sendGift()
            }

            // Posts an event so the chat screen can insert a mention of this member, then closes
            // the sheet through BaseParentSheet.
            if (v === findViewById<ImageView>(R.id.iv_associate_you)){

                liveEvent(
                    context, "click", "group_chat_at_card",
                    hashMapOf(
                        "mid" to userJson.member?.id
                    )
                )

                EventBus.getDefault().post(ChatGroupAssociateYouEvent(userJson.member))
                BaseParentSheet.onBackPresseds(mActivity, true)
            }
            // Sends an analytics event, then opens the family page with "information_card" as its
            // source.
            if (v === findViewById<FilletLabelConstraintLayout>(R.id.flcl_sheet_family)){
                liveEvent(
                     context, "click",
                     "card_room",
                     hashMapOf<String,Any>()
                 )

                FamilyDetailsActivity.open(context, userJson.family?.family_id, "information_card")
            }

        }
    }

    private fun jumpMember() {
        // A missing member id is passed as 0.
        UserDetails3Activity.open(context, userJson.member?.id?:0, 1, 0)
    }


    /**
     * The sheet only posts the event and closes; whoever subscribes to ChatGroupSendGiftEvent
     * handles the gift.
     */
    private fun sendGift(){
        EventBus.getDefault().post(ChatGroupSendGiftEvent(userJson.member))
        dismiss()
    }

    /**
     * A non-null, non-zero atted calls attentionCancel; otherwise it calls attentionAdd with the
     * "profile_card" source. bindUntilEvent ties the request to this sheet's lifecycle.
     */
    private fun clickFollow() {
        if (userJson.member != null) {
            val t_mid = userJson.member!!.id
            val observable: Observable<JSONObject>
            observable = if (userJson.member?.atted != null && userJson.member?.atted != 0) {
                userApi.attentionCancel(t_mid)
            } else {
                userApi.attentionAdd(t_mid, "profile_card")
            }
            observable.mainThread()
                .compose(bindUntilEvent()).progressSubscribe({
                    // The server's isFollow value replaces atted, defaulting to 0 when the key is
                    // missing. For example, {"isFollow":1} sets atted to 1, shows
                    // ic_live_user_follow_un, broadcasts the change, sends the Adjust follow event
                    // and opens the notification permission dialog.
                    val isFollow = it?.optInt("isFollow", 0)
                    userJson.member?.atted = isFollow
                    checkFollow()
                    EventBus.getDefault().post(UserFollowEvent(t_mid, isFollow))

                    if ((isFollow ?: 0) > 0){
                        AdjustEventUtils.sendFollow()
                    }

                    if ((isFollow ?: 0) > 0) {
                        NotificationDialogUtils.openNotificationPermissionDialog(mActivity)
                    }
                }, mActivity, true)
        }
    }

    /**
     * Only atted 0 gets ic_live_user_follow. Any other value, including null, gets
     * ic_live_user_follow_un.
     */
    private fun checkFollow() {
        if ((userJson.member?.atted == 0)) {
            findViewById<ImageView>(R.id.iv_sheet_follow).setImageResource(R.drawable.ic_live_user_follow)
        } else {
            findViewById<ImageView>(R.id.iv_sheet_follow).setImageResource(R.drawable.ic_live_user_follow_un)
        }
    }

    /**
     * The report button is hidden for the viewer's own card and for official ids. Otherwise
     * managers see the "more" icon and everyone else sees the report icon. Follow and chat are
     * hidden only on the viewer's own card.
     */
    private fun checkAction() {
        if (!AccountManager.getInstance().isSelf(userJson.member?.id)) {
            if (!OfficialUtils.isOfficial(userJson.member?.id)) {
                findViewById<ImageView>(R.id.iv_report).visibility = View.VISIBLE

                if (isManagerPermission()){
                    findViewById<ImageView>(R.id.iv_report).setImageResource(R.drawable.ic_live_user_more)
                } else {
                    findViewById<ImageView>(R.id.iv_report).setImageResource(R.drawable.ic_user_sheet_report)
                }

            } else {
                findViewById<ImageView>(R.id.iv_report).visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(R.id.iv_report).visibility = View.GONE
        }

        if (AccountManager.getInstance().isSelf(userJson.member?.id)) {
            findViewById<ImageView>(R.id.iv_sheet_follow).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_user_chat).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_sheet_follow).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_user_chat).visibility = View.VISIBLE
        }

        // Must come after the visibility changes above, because updateView works out the row
        // layout from them.
        updateView()
    }

    fun isManagerPermission() : Boolean{
        // A null role or any other value means no manager menu. showStaticOption defaults role to
        // the current user's family role.
        return role == 1 || role == 2
    }

    /**
     * Logs analytics first, then calls the server. On success the sheet closes and the local mute
     * flag becomes 1, so a menu built later from this userJson offers Unmute.
     */
    private fun mute(){

        val map = HashMap<String, Any>()
        map["type"] = "mute"
        map["from"] = "card"
        liveEvent(
            mActivity, "click", "group_chat_mute", map
        )


        // groupApi lives in the companion object, so every sheet shares one instance.
        groupApi.mute(group_id, userJson.member?.id)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({

                dismiss()
                ToastUtil.showLENGTH_SHORT(R.string.Mute_successfully)

                userJson.group_member_info?.setMute(1)
            }, mActivity)
    }

    /**
     * Mirrors mute, but the success path writes 0 back into the local flag.
     */
    private fun unmute(){
        val map = HashMap<String, Any>()
        map["type"] = "unmute"
        map["from"] = "card"
        liveEvent(mActivity,
            "click", "group_chat_mute", map)

        groupApi.unmute(group_id, userJson.member?.id)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({

                dismiss()
                ToastUtil.showLENGTH_SHORT(R.string.Unmute_successfully)

                userJson.group_member_info?.setMute(0)

            }, mActivity)
    }

    /**
     * A button set to INVISIBLE counts as neither GONE nor VISIBLE here. For example, follow GONE
     * and chat VISIBLE shows the row but hides view_line1; the divider appears only when both
     * buttons are VISIBLE.
     */
    private fun updateView() {
        if (findViewById<ImageView>(R.id.iv_sheet_follow).visibility == View.GONE &&
            findViewById<ImageView>(R.id.iv_user_chat).visibility == View.GONE
        ) {
            findViewById<LinearLayout>(R.id.ll_user_operating_icon).visibility = View.GONE
            findViewById<View>(R.id.line_user_operating_icon).visibility = View.GONE

        } else {
            findViewById<LinearLayout>(R.id.ll_user_operating_icon).visibility = View.VISIBLE
            findViewById<View>(R.id.line_user_operating_icon).visibility = View.VISIBLE

            var isVisible = false
            if (findViewById<ImageView>(R.id.iv_sheet_follow).visibility == View.VISIBLE) {
                isVisible = true
            }

            if (findViewById<ImageView>(R.id.iv_user_chat).visibility == View.VISIBLE) {
                if (isVisible) {
                    findViewById<View>(R.id.view_line1).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.view_line1).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.view_line1).visibility = View.GONE
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUser(event: UpdateMemberEvent?) {
        if (event == null) return
        val latestUser = event.memberJson
        if (userJson.member != null && latestUser.id == userJson.member?.id) {
            if (userJson.member != null) {
                MemberUtils.updateMember(userJson.member!!, latestUser)
                setData()
            }
        }
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber registers
     * twice, and a view can be attached more than once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    // Fades out the gift list at its trailing edge
    inner class ItemDecoration() : RecyclerView.ItemDecoration() {

        /**
         * Holds the save count returned by saveLayer in onDraw, so onDrawOver can restore exactly
         * that layer.
         */
        private var layerId =0

        /**
         * After the first draw, one extra redraw is posted; every later draw skips this.
         */
        var recycleViewFirstDraw = true

        /**
         * Width of the fade strip, 12dp. On a density of 3, that is 36px.
         */
        private var topGradientWidth: Float = UIUtils.dpToPx(12f).toFloat()


        /**
         * DST_IN keeps what is already in the layer, scaled by the gradient's alpha. Transparent
         * stops erase the gift items and black stops keep them.
         */
        val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        val paint = Paint()

        override fun onDrawOver(
            canvas: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.onDrawOver(canvas, parent, state)

            paint.xfermode = mXfermode
            // In RTL the fade sits at the left edge, going from transparent at x=0 to opaque at
            // the strip width. In LTR it sits at the right edge. For example, with a 300px-wide
            // list and a 36px strip, x from 264 to 300 fades out.
            if (RtlUtils.isRtl()){
                paint.shader = LinearGradient(
                    0f, 0f,
                    topGradientWidth, 0f,
                    intArrayOf(Color.TRANSPARENT, Color.BLACK),
                    null,
                    Shader.TileMode.CLAMP
                )
                // 兼容rtl
                canvas.drawRect(
                    0f,
                    0f,
                    topGradientWidth,
                    parent.bottom.toFloat(), paint
                )

            } else {

                paint.shader = LinearGradient(
                    parent.width - topGradientWidth, 0f,
                    parent.width.toFloat(), 0f,
                    intArrayOf(Color.BLACK, Color.TRANSPARENT),
                    null,
                    Shader.TileMode.CLAMP
                )
                canvas.drawRect(
                    parent.width - topGradientWidth,
                    0f,
                    parent.width.toFloat(),
                    parent.bottom.toFloat(), paint
                )
            }

            // The same paint is passed to saveLayer on the next onDraw and is applied when that
            // layer is restored, so the transfer mode must not stay DST_IN.
            paint.xfermode = null

            // Composites the layer opened in onDraw, now with its faded edge, back onto the list's
            // canvas.
            canvas.restoreToCount(layerId)

            if (recycleViewFirstDraw){
                recycleViewFirstDraw = false
                parent.postInvalidate()
            }
        }

        override fun onDraw(
            c: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.onDraw(c, parent, state)

            val f = RectF(0f, 0f, parent.width.toFloat(), parent.height.toFloat())

            // The saveLayer overload without flags exists only from API 21. Older versions use the
            // variant that takes Canvas.ALL_SAVE_FLAG.
            layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.saveLayer(f, paint)
            } else {
                c.saveLayer(f, paint, Canvas.ALL_SAVE_FLAG)
            }
        }
    }



    companion object {

        /**
         * Created lazily once and shared by showStaticOption and by every sheet's mute and unmute
         * calls.
         */
        private val groupApi by lazy {
            GroupApi()
        }

        fun showStaticOption(
            activity: Activity,
            t_mid: Long,
            group_id: Long,
            role : Int? = AccountManager.getInstance().userInfo.family?.role
        ) {
            // The sheet is built only after the member info arrives on the main thread. The
            // request is bound to the activity's lifecycle. Its result becomes the sheet's
            // userJson, together with the given group_id and role.
            groupApi.userInfo(t_mid, group_id)
                .compose(RxLifecycleUtil.bindUntilEvent(activity))
                .mainThread()
                .progressSubscribe({
                    ChatGroupUserSheet(activity, it, group_id, role).showOption()
                },activity)
        }
    }
}
