/*
 * Shows a bottom-sheet profile card for one room member, built from a GiftUserJson. The card fills
 * its views once in setData, then changes them as the viewer acts or as the room changes. Clicks
 * go through onClick, which calls the friend, follow, chat, mic, report, kick-out, gift and
 * navigation APIs and updates both the views and the shared liveUserJson on success. checkAction
 * and showMicAndVoice choose the visible buttons from who the viewer is, whether the member holds
 * a mic seat and the viewer's manager permission. While the sheet is attached, it listens to
 * RoomInstance for mic changes and to EventBus for member updates; both are registered on attach
 * and removed on detach.
 */
package com.global.live.ui.live.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Canvas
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
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.glideLoadWebp
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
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
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.api.room.RoomApi
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.MedalWearAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.ClickAssociateYouEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.gift.ChargeRuleUtils
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.UpdateMemberEvent
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.MemberUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.ReportUtils
import com.global.live.utils.RtlUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import kotlinx.android.synthetic.main.sheet_live_habi_user_info.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGText

/**
 * liveUserJson is the card's single source of truth: the click handlers change user_friend_status
 * and member.atted in place, so later clicks act on the new state. close_status tracks the
 * member's mic voice: 1 after onVoiceClose and 0 after onVoiceOpen, and it picks the mute or
 * unmute label and action.
 */
class HabiUserSheet(
    activity: Activity,
    var liveUserJson: GiftUserJson,
    var close_status: Int = 0,
    var from: String? = ""
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Each API client is created lazily on first use, so a card that is only viewed builds no
     * clients.
     */
    private val liveApi by lazy { LiveApi() }
    private val roomApi by lazy { RoomApi() }
    private val userApi by lazy { UserApi() }

    var medalWearAdapter: MedalWearAdapter? = null

    /**
     * Assigned at the end of init and registered only in onAttachedToWindow, so room callbacks
     * cannot reach the views before they exist.
     */
    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener

    init {
        image_avatar.setOnClickListener(this)
        ll_follow.setOnClickListener(this)
        ll_chat.setOnClickListener(this)
        ll_add.setOnClickListener(this)
        ll_live_user_voice.setOnClickListener(this)
        ll_user_off.setOnClickListener(this)
        iv_report.setOnClickListener(this)
        win_user_info_aristocracy.setOnClickListener(this)
        ll_user_gift.setOnClickListener(this)
        ll_at.setOnClickListener(this)
        fl_user_id.setOnClickListener(this)
        fl_vip.setOnClickListener(this)
        wiv_cover_cp.setOnClickListener(this)
        cl_medal_container.setOnClickListener(this)
        userGenderAndVipLayout.setGravityHorizontal(0)
        userGenderAndVipLayout.setMaxLine(1)
        // The medal adapter is created here, but nothing in this class gives it items.
        medalWearAdapter = MedalWearAdapter(context)
        cy_wear_medal.adapter = medalWearAdapter
        cy_wear_medal.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Suppressing layout keeps the horizontal medal row from laying out again or scrolling
        // while it is suppressed.
        cy_wear_medal.suppressLayout(true)
        // setData runs before the room listener is created, so the first render depends only on
        // the JSON passed to the constructor.
        setData()

        // The show event reports type 0 and the member's feeling id. mood_id is null when the
        // member has no feeling.
        val params = HashMap<String, Any?>()
        params["type"] = 0
        params["mood_id"] = liveUserJson.feeling?.id
        liveEvent(context, "show", "msg_information_card", params)

        // Each callback acts only when mid matches the shown member. onVoiceOpen and onVoiceClose
        // update close_status before showMicAndVoice redraws the labels. A room detail update
        // re-runs checkAction, so role and mic buttons follow host or seat changes.
        onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
            override fun onVoiceOpen(mid: Long) {
                if (liveUserJson.member?.id == mid) {
                    close_status = 0;
                    showMicAndVoice()
                }
            }

            override fun onVoiceClose(mid: Long) {
                if (liveUserJson.member?.id == mid) {
                    close_status = 1;
                    showMicAndVoice()
                }
            }

            override fun updateDetail(newsDetailJson: RoomDetailJson) {
                checkAction()
            }
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_habi_user_info
    }

    /**
     * Renders every part of the card from liveUserJson. It runs from init and again from
     * updateUser, so every branch sets visibility both ways and does not rely on earlier state.
     * Most member-based views are skipped when member is null, but the VIP, friend, follow and
     * action parts still run.
     */
    private fun setData() {
        liveUserJson.member?.let { member ->
            image_avatar.setAvatar(member)
            userNameGendeLayout.setData(member, R.color.TC_1)
            // The static webp icon is used unless both the PAG url and the PAG text list pass
            // isNNNEmpty. Only when both pass does the animated PAG view play.
            if (member.live_privilege?.avatar?.pag_url?.isNNNEmpty() != true || member.live_privilege?.avatar?.pag_info?.text_list?.isNNNEmpty() != true) {
                wiv_avatar_ext.isVisible = true
                wiv_avatar_ext_pag.isVisible = false
                GlideLoader.loadWebP(
                    wiv_avatar_ext,
                    member.live_privilege?.avatar?.icon
                )
            } else wiv_avatar_ext_pag?.apply {
                // The PAG view is mirrored on the Y axis before it loads. Once the file loads, the
                // first text_list entry is drawn into text layer 0.
                rotationY = 180f
                wiv_avatar_ext.isVisible = false
                this.isVisible = true
                setPathAsync(member.live_privilege?.avatar?.pag_url) { file ->
                    val textData =
                        member.live_privilege?.avatar?.pag_info?.text_list?.get(0)
                    val text = PAGText()
                    text.text = textData?.content
                    // A missing text size becomes 0f. Missing fill or stroke colours fall back to
                    // fixed hex defaults.
                    text.fontSize = textData?.text_size?.toFloat() ?: 0f
                    text.fillColor = ColorUtils.parseColor(textData?.text_color ?: "#FFDE6F")
                    // The stroke, stroke-over-fill and faux bold are applied only when
                    // stroke_color passes isNNNEmpty, so text without a stroke colour is drawn
                    // fill-only.
                    if (textData?.stroke_color.isNNNEmpty()) {
                        text.applyStroke = true
                        text.strokeColor =
                            ColorUtils.parseColor(textData?.stroke_color ?: "#6445E5")
                        text.strokeOverFill = true
                        text.strokeWidth = 3f
                        text.fauxBold = true
                    }
                    text.justification = 1

                    file.replaceText(0, text)
                    wiv_avatar_ext_pag?.setRepeatCount(-1)
                    wiv_avatar_ext_pag?.setComposition(file)
                    wiv_avatar_ext_pag?.play()
                }
            }
            // The ID label prefers zyid and falls back to the numeric id. For example, zyid null
            // and id 123 gives "ID:123".
            tv_user_id.text = "ID:${member.zyid ?: member.id}"
            userGenderAndVipLayout.setAristocracy(member.aristocracy)
            userGenderAndVipLayout.setRaXunzhangContainer(member.live_privilege)
            userGenderAndVipLayout.setXunzhangContainer(member.live_privilege)
            userGenderAndVipLayout.setWealthLevel(member.wealth_level)
            userGenderAndVipLayout.setCharmLevel(member.charm_level)
            userGenderAndVipLayout.setNewUser(member.is_new_user)
            userGenderAndVipLayout.updateView()
            StringUtil.setText(tv_user_desc, member.sign)

            if (member.flag != null) {
                ll_country.visibility = View.VISIBLE
                iv_country.glideLoad(member.flag?.url, null, RoundedCorners(UIUtils.dpToPx(2f)))
                tv_country_name.text = member.flag?.country
            } else {
                ll_country.visibility = View.GONE
            }

            // A special_style replaces the plain ID text with specialIdView, and the two are never
            // shown together.
            if (member.special_style != null) {
                specialIdView.setData(member.special_style, member.zyid ?: member.id.toString())
                specialIdView.visibility = View.VISIBLE
                tv_user_id.visibility = View.GONE
            } else {
                specialIdView.visibility = View.GONE
                tv_user_id.visibility = View.VISIBLE
            }

            // A profile card background is applied only when card_url_v2 is non-empty. The ID and
            // country texts then switch to CT_2.
            if (member.live_privilege?.profile != null && member.live_privilege?.profile?.card_url_v2 != null && (member.live_privilege?.profile?.card_url_v2?.length ?: 0) > 0) {
                tv_user_id.setTextColor(resources.getColor(R.color.CT_2))
                tv_country_name.setTextColor(resources.getColor(R.color.CT_2))
                win_user_info_bg.setImageURI(member.live_privilege?.profile?.card_url_v2)
                // A usable dynamic_url gives an animated webp background, and the two corner
                // images are not loaded. Otherwise the left and right corner images are loaded.
                if (member.live_privilege?.profile?.dynamic_url != null && member.live_privilege?.profile?.dynamic_url.isNNNEmpty()) {
                    iv_user_info_bg.glideLoadWebp(member.live_privilege?.profile?.dynamic_url)
                } else {
                    win_user_info_top_left.glideLoad(member.live_privilege?.profile?.left_url_v2)
                    win_user_info_top_right.glideLoad(member.live_privilege?.profile?.right_url_v2)
                }
            }
            // The aristocracy badge needs a level above 0 and a non-empty introduce_icon. A
            // level-0 member with an icon still has the badge hidden.
            if ((member.aristocracy?.level ?: 0) > 0 && member.aristocracy?.introduce_icon != null && (member.aristocracy?.introduce_icon?.length ?: 0) > 0) {
                fl_user_info_aristocracy.visibility = View.VISIBLE
                win_user_info_aristocracy.glideLoad(member.aristocracy?.introduce_icon)
                // In RTL layouts the badge icon is mirrored so it faces the same way as the
                // layout.
                if (RtlUtils.isRtl()) {
                    win_user_info_aristocracy.rotationY = 180f
                }
                tv_user_info_aristocracy.text = member.aristocracy?.name ?: ""
                tv_user_info_aristocracy.colors =
                    intArrayOf(
                        ColorUtils.parseColor("#FFF7D8"),
                        ColorUtils.parseColor("#FFDC52")
                    )
            } else {
                fl_user_info_aristocracy.visibility = View.GONE
            }

            // The relation block shows whichever side of the pair is not the member on the card.
            // If other_mid differs from member.id, the other_* fields are shown; otherwise
            // avatar/avatar_icon is used. wiv_cover_cp click handling uses the same test to pick
            // the profile to open.
            if (liveUserJson.relation_info?.level.thanZero()) {
                if (liveUserJson.relation_info?.other_mid != liveUserJson.member?.id) {
                    wiv_cover_cp.setCpAvatar(
                        liveUserJson.relation_info?.other_avatar,
                        liveUserJson.relation_info?.other_avatar_icon
                    )
                } else {
                    wiv_cover_cp.setCpAvatar(
                        liveUserJson.relation_info?.avatar,
                        liveUserJson.relation_info?.avatar_icon
                    )
                }
                iv_cp_line.visibility = View.VISIBLE
                wiv_cover_cp.visibility = View.VISIBLE
                // type 1 selects the cp connector image, and any other type selects the bro
                // connector.
                if (liveUserJson.relation_info?.type == 1) {
                    iv_cp_line.setImageResource(R.drawable.ic_habi_cp_connect)
                } else {
                    iv_cp_line.setImageResource(R.drawable.ic_habi_bro_connect)
                }
            } else {
                iv_cp_line.visibility = View.GONE
                wiv_cover_cp.visibility = View.GONE
            }
        }
        // The VIP entry appears only when vip_info exists and its icon passes isNNNEmpty. That
        // check makes the !! on the next line hold.
        if (liveUserJson.vip_info != null && liveUserJson.vip_info?.icon.isNNNEmpty()) {
            fl_vip.visibility = View.VISIBLE
            iv_vip.glideLoad(liveUserJson.vip_info!!.icon)
        } else {
            fl_vip.visibility = View.GONE
        }

        // The family aristocracy block is always hidden here, and the container is asked to lay
        // out again after these visibility changes.
        fl_user_info_aristocracy_family.visibility = View.GONE
        fl_sheet_aristocracy.requestLayout()
        // Backpack gifts are tagged gift_type -1 and regular gifts 0 before merging, with backpack
        // gifts first. The tagging changes the shared GiftJson objects in place.
        val data: MutableList<GiftJson> = mutableListOf()
        if (liveUserJson.backpack_gift_list != null && liveUserJson.backpack_gift_list!!.isNotEmpty()) {
            liveUserJson.backpack_gift_list!!.forEach { it.gift_type = -1 }
            data.addAll(liveUserJson.backpack_gift_list!!)
        }
        if (liveUserJson.gift_list != null && liveUserJson.gift_list!!.isNotEmpty()) {
            liveUserJson.gift_list!!.forEach { it.gift_type = 0 }
            data.addAll(liveUserJson.gift_list!!)
        }
        // Friend status 1 shows "friend", 0 shows "pending", and any other value, null included,
        // shows "add friend". The ll_add click handler and addFriend keep this field in step with
        // the label.
        val user_friend_status = liveUserJson.user_friend_status
        if (user_friend_status == 1) {
            iv_sheet_add.setImageResource(R.drawable.ic_habi__new_user_sheet_added)
            tv_sheet_add.text = resources.getString(R.string.habi_friend)
        } else if (user_friend_status == 0) {
            iv_sheet_add.setImageResource(R.drawable.ic_habi_new_user_sheet_adding)
            tv_sheet_add.text = resources.getString(R.string.habi_pending)
        } else {
            iv_sheet_add.setImageResource(R.drawable.ic_habi__new_user_sheet_add)
            tv_sheet_add.text = resources.getString(R.string.habi_add_friend)
        }
        // checkAction and checkFollow set button visibility and the follow label. After them, the
        // whole action bar is hidden when the card shows the viewer.
        checkAction()
        checkFollow()
        if (HiyaBase.isSelf(liveUserJson.member?.id)) {
            ll_action_content.visibility = View.GONE
        }
    }

    /**
     * Shared click handler for every view registered in init. It branches on view identity, and
     * branches that depend on the member use the !! operator on liveUserJson.member.
     */
    override fun onClick(v: View) {
        // The click is handled only when FastClickUtils.isFastClick() returns true; otherwise it
        // is dropped.
        if (!FastClickUtils.isFastClick()) {
            return
        }

        when (v) {
            iv_report -> {
                // The option sheet uses string resource ids as item tags, so the callback tells
                // Report from Kick_out by comparing tag to those ids.
                val item =
                    SelectBottomSheet(mActivity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                            if (tag == R.string.Report) {
                                ReportUtils.report(
                                    context,
                                    "user",
                                    liveUserJson.member?.id
                                )
                                liveEvent(context, "click", "card_report")
                            } else if (tag == R.string.Kick_out) {
                                liveShutUp()
                            }
                        }
                    })
                val list = ArrayList<BaseSelectBottomSheet.OptionItem>()
                list.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Report), R.string.Report))
                // Kick out is offered only when RoomInstance grants manager permission over this
                // member's id and group role.
                if (RoomInstance.getInstance().isManagerPermission(liveUserJson.member?.id, liveUserJson.group_info?.group_role)) {
                    list.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Kick_out), R.string.Kick_out))
                }
                item.addItems(list)
                item.showOption()
                liveEvent(context, "click", "card_more")
            }
            ll_add -> {
                val user_friend_status = liveUserJson.user_friend_status
                // Status 2 or 3 asks for confirmation and then sends a request. Status 1 confirms
                // removal through userProcess with code 3, then sets the local status to 3 so the
                // next click offers adding again. Any other value only shows the
                // wait-for-acceptance toast.
                if (user_friend_status == 2 || user_friend_status == 3) {
                    GLAlertDialog.Builder(mActivity).setMessage(resources.getString(R.string.habi_friend_add_dialog))
                        .setConfirm(R.string.Confirm) { addFriend() }.show()
                } else if(user_friend_status == 1){
                    GLAlertDialog.Builder(mActivity).setMessage(R.string.habi_friend_remove_dialog)
                        .setConfirm(R.string.Confirm) {
                            userApi.userProcess(liveUserJson.member?.id,3)
                                .mainThread()
                                .subscribe({
                                    iv_sheet_add.setImageResource(R.drawable.ic_habi__new_user_sheet_add)
                                    tv_sheet_add.text = resources.getString(R.string.habi_add_friend)
                                    liveUserJson.user_friend_status = 3
                                }, {
                                    ToastUtil.showLENGTH_SHORT(it)
                                })
                        }.show()
                }else{
                    ToastUtil.showLENGTH_SHORT(R.string.habi_friend_wait_accept)
                }
            }
            ll_chat -> {
                // Chat opens only when is_can_send_msg is exactly true, so null counts as not
                // allowed. The sheet closes after opening chat.
                if(liveUserJson.is_can_send_msg == true){
                    ChatProxy.open(mActivity, liveUserJson.member!!)
                    liveEvent(context, "click", "card_chat")
                    dismiss()
                }else{
                    ToastUtil.showLENGTH_SHORT(R.string.habi_friend_chat_tip)
                }
            }
            ll_live_user_voice -> {
                // getMicIndex returns -1 when the member holds no seat. The click then does
                // nothing and logs no event.
                val micIndex = RoomInstance.getInstance().getMicIndex(liveUserJson.member!!.id)
                if (micIndex == -1) return
                val params = HashMap<String, Any?>()
                // For another member whose voice is on, the voice is switched through
                // roomChangeVoice as "anchor", and the computed flag is always 1 on that path. If
                // their voice is closed, they are invited to open the mic rather than unmuted
                // directly.
                if (!AccountManager.getInstance().isSelf(liveUserJson.member!!.id)) {
                    params["reason"] = 1
                    if (close_status != 1) RoomHeartManager.getInstance()
                        .roomChangeVoice(
                            liveUserJson.member!!.id,
                            "anchor",
                            micIndex,
                            if (close_status == 1) 0 else 1,
                            mActivity
                        ) else {
                        RoomHeartManager.getInstance()
                            .inviteOpenMic(liveUserJson.member!!.id, mActivity)
                    }
                } else {
                    // For the viewer, the voice is toggled as "self": flag 0 when close_status is
                    // 1, otherwise 1. The callback sets isnitiativeClosedVolume when close_status
                    // reads 1 at the time it runs.
                    params["reason"] = 0
                    RoomHeartManager.getInstance()
                        .roomChangeVoice(
                            liveUserJson.member!!.id,
                            "self",
                            micIndex,
                            if (close_status == 1) 0 else 1,
                            mActivity
                        ) {
                            if (close_status == 1) RoomInstance.getInstance()
                                .isnitiativeClosedVolume = true
                        }
                }
                // btn logs the direction the viewer asked for: "on" when the voice was closed
                // before the click, otherwise "off".
                params["btn"] = if (close_status == 1) "on" else "off"
                liveEvent(context, "live_click", "room_mic", params)
            }
            ll_user_off -> {
                liveEvent(context, "click", "card_seat")
                // For another member, the shared seat button takes them down when they are on a
                // mic and invites them up when they are not, matching the icon checkAction chose.
                if (!AccountManager.getInstance().isSelf(liveUserJson.member!!.id)) {
                    if (RoomInstance.getInstance().isInMic(liveUserJson.member!!.id)) {
                        userOff(liveUserJson.member!!.id, "anchor")
                    } else {
                        liveInviteMic()
                    }
                } else {
                    // Leaving your own seat while pk_song_info.status is 2 first needs
                    // confirmation in a dialog that cannot be cancelled. Both paths then run
                    // userOff as "self" and ChargeRuleUtils.checkRule with 3.
                    val pkRoomDetail = RoomInstance.getInstance().roomDetailJson
                    if (pkRoomDetail != null
                        && pkRoomDetail.pk_song_info != null
                        && pkRoomDetail.pk_song_info?.status == 2
                    ) {
                        GLAlertDialog.Builder(context).setCancelable(false)
                            .setMessage(R.string.PK_is_in_progress_leave)
                            .setConfirm(R.string.Confirm) {
                                userOff(liveUserJson.member!!.id, "self")
                                ChargeRuleUtils.checkRule(context, 3)
                            }.show()
                    } else {
                        userOff(liveUserJson.member!!.id, "self")
                        ChargeRuleUtils.checkRule(context, 3)
                    }
                }
            }
            image_avatar -> jumpMember()
            ll_follow -> clickFollow()
            fl_user_id -> {
                // The copied text uses the same zyid-then-id order as the ID label.
                TBUtils.copyTxt(
                    (liveUserJson.member?.zyid ?: liveUserJson.member?.id).toString(), R.string.copied
                )
                liveEvent(context, "click", "card_id_copy")
            }
            win_user_info_aristocracy -> OpenActivity2Utils.openGuizu(
                context,
                liveUserJson.member, "profile_card"
            )
            ll_user_gift -> sendGift()
            ll_at -> {
                // Posts the mention request for the room to handle, then closes the sheet through
                // BaseParentSheet.
                EventBus.getDefault().post(ClickAssociateYouEvent(liveUserJson?.member))
                BaseParentSheet.onBackPresseds(mActivity, true)
            }
            fl_vip -> {
                // other_info with from=profile_card is added to the configured VIP homepage url
                // before it is opened.
                var vipUrl = LiveConfig.getLiveConfig().vip_config?.vip_homepage_url
                vipUrl = SchemeURIWrapper.addQueryParameterDecodeValue(
                    vipUrl, "other_info", "{\"from\":\"profile_card\"}"
                )
                SchemeUtils.openActivityByUrl(context, vipUrl)
            }
            cl_medal_container -> {
                val medalUrl: String? = LiveConfig.getLiveConfig().new_medal_config?.url
                val extra = JSONObject()
                // otherMid is added only when the card is not the viewer, so the medal page opens
                // the viewer's own medals otherwise.
                if (!HiyaBase.isSelf(liveUserJson.member?.id)) {
                    extra.put("otherMid", liveUserJson.member?.id)
                }
                extra.put("from", "information_card")
                SchemeUtils.openActivityByUrl(context, medalUrl, otherInfoJson = extra)
            }
            wiv_cover_cp -> {
                // Opens the profile of the relation partner, not the carded member, using the same
                // other_mid test as the avatar in setData. A missing id becomes 0L.
                if (liveUserJson.relation_info?.other_mid != liveUserJson.member?.id) {
                    UserDetails3Activity.open(
                        mActivity,
                        liveUserJson.relation_info?.other_mid ?: 0L
                    )
                } else {
                    UserDetails3Activity.open(mActivity, liveUserJson.relation_info?.mid ?: 0L)
                }
            }
        }
    }

    /**
     * Sends a friend request from the current account. On success the label moves to pending and
     * the local status becomes 0, which makes the ll_add click handler show the wait toast next
     * time. Errors are shown as a toast and the state is left unchanged.
     */
    private fun addFriend() {
        userApi.userAddFriend(AccountManager.getInstance().id, liveUserJson.member?.id)
            .mainThread().subscribe({
                iv_sheet_add.setImageResource(R.drawable.ic_habi_new_user_sheet_adding)
                tv_sheet_add.text = resources.getString(R.string.habi_pending)
                ToastUtil.showLENGTH_SHORT(R.string.habi_friend_add_tip)
                liveUserJson.user_friend_status = 0
            }, { ToastUtil.showLENGTH_SHORT(it) })
    }

    /**
     * Slides imageView from the centre of image_avatar to its own position. Each axis starts at
     * the centre-to-centre offset and animates to 0 over 200 ms. For example, a head x of 100 with
     * width 80 (centre 140) and an image x of 300 with width 40 (centre 320) gives f1 = -180, so
     * the view starts 180 px to the left.
     */
    private fun startMyAnimation(imageView: View, headLocation: IntArray, imageLocation: IntArray) {
        // The widths are halved in integer arithmetic before the subtraction is converted to
        // float, so odd widths lose half a pixel.
        val f1 = headLocation[0] + image_avatar.width / 2 - (imageLocation[0] + imageView.width / 2).toFloat()
        val objectAnimator = ObjectAnimator.ofFloat(imageView, "translationX", f1, 0.0f)
        objectAnimator.duration = 200
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.start()

        val f2 = headLocation[1] + image_avatar.height / 2 - (imageLocation[1] + imageView.height / 2).toFloat()
        val objectAnimator1 = ObjectAnimator.ofFloat(imageView, "translationY", f2, 0.0f)
        objectAnimator1.duration = 200
        objectAnimator1.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator1.start()
    }

    private fun jumpMember() {
        // Opens the full profile of the carded member, or id 0 when member is null.
        UserDetails3Activity.open(context, liveUserJson?.member?.id ?: 0, 1, 0)
    }

    private fun sendGift() {
        // The room handles the gift picker through ClickUserGiftEvent, tagged with source
        // "information_card", and the card then closes.
        EventBus.getDefault().post(ClickUserGiftEvent(liveUserJson?.member?.id ?: 0, "information_card"))
        dismiss()
    }

    /**
     * Following takes effect at once with an optimistic toast. Unfollowing needs confirmation
     * first. A null atted counts as not followed.
     */
    private fun clickFollow() {
        if (liveUserJson.member?.atted == null
            || (liveUserJson.member?.atted ?: 0) == 0
        ) {
            ToastUtil.showLENGTH_SHORT(R.string.Following)
            onFollow()
        } else {
            GLAlertDialog.Builder(mActivity).setMessage(R.string.Unfollow_this_user)
                .setConfirm(R.string.Unfollow) { onFollow() }.show()
        }
    }

    /**
     * Re-reads atted to choose attentionAdd or attentionCancel, so the request matches the state
     * clickFollow tested. A null member id ends the call silently.
     */
    private fun onFollow() {
        val mid = liveUserJson.member?.id ?: return
        val observable = if (liveUserJson.member?.atted == null
            || (liveUserJson.member?.atted ?: 0) == 0
        ) {
            userApi.attentionAdd(mid, "profile_card")
        } else {
            userApi.attentionCancel(mid)
        }
        // The request is bound to the sheet's lifecycle. isFollow from the response becomes the
        // new atted, with 0 when missing, and checkFollow redraws the label. The follow event is
        // broadcast for other screens.
        observable.mainThread().compose(bindUntilEvent()).progressSubscribe({
            liveUserJson.member?.atted = it?.optInt("isFollow", 0)
            checkFollow()
            val event = UserFollowEvent(mid, it?.optInt("isFollow", 0))
            EventBus.getDefault().post(event)
            val isFollow = it?.optInt("isFollow", 0) ?: 0
            // A positive isFollow also sends the follow attribution event and may open the
            // notification permission dialog. Unfollow responses trigger neither.
            if (isFollow > 0) {
                AdjustEventUtils.sendFollow()
            }
            if (isFollow > 0) {
                NotificationDialogUtils.openNotificationPermissionDialog(mActivity)
            }
        }, mActivity, true)
    }

    private fun checkFollow() {
        // Elvis binds tighter than ==, so this compares (atted ?: 0) with 0, and a null atted
        // shows the "Follow" state.
        if (liveUserJson.member?.atted ?: 0 == 0) {
            iv_sheet_follow.setImageResource(R.drawable.ic_habi__new_user_sheet_follow)
            tv_sheet_follow.text = resources.getString(R.string.Follow)
        } else {
            iv_sheet_follow.setImageResource(R.drawable.ic_habi__new_user_sheet_followed)
            tv_sheet_follow.text = resources.getString(R.string.Following)
        }
    }

    /**
     * Recomputes the role icon and every action button's visibility. Besides setData, it runs on
     * each room detail update, so it sets both visible and hidden states every time.
     */
    private fun checkAction() {
        userNameGendeLayout.setIvFangzhuImg(
            liveUserJson?.group_info?.group_role,
            liveUserJson?.group_info?.joined
        )

        // The report button is hidden for the viewer and for official accounts. INVISIBLE rather
        // than GONE keeps its space in the header.
        if (!AccountManager.getInstance().isSelf(liveUserJson.member?.id)) {
            if (OfficialUtils.isOfficial(liveUserJson.member?.id)) {
                iv_report.visibility = View.INVISIBLE
            } else {
                iv_report.visibility = View.VISIBLE
            }
        } else {
            iv_report.visibility = View.INVISIBLE
        }

        // On your own card the social buttons are removed. Mic controls show only while you hold a
        // seat; otherwise the seat button is hidden as well.
        if (AccountManager.getInstance().isSelf(liveUserJson.member?.id)) {
            ll_follow.visibility = View.GONE
            ll_chat.visibility = View.GONE
            ll_at.visibility = View.GONE
            ll_add.visibility = View.GONE
            if (RoomInstance.getInstance().isInMic(liveUserJson.member?.id)) {
                showMicAndVoice()
            } else {
                hideMicAndVoice()
                ll_user_off.visibility = View.GONE
            }
        } else {
            ll_follow.visibility = View.VISIBLE
            ll_chat.visibility = View.VISIBLE
            ll_at.visibility = View.VISIBLE
            ll_add.visibility = View.VISIBLE
            // Another member on a mic gets take-down and mute controls only from a manager.
            // Without manager permission both are hidden.
            if (RoomInstance.getInstance().isInMic(liveUserJson.member?.id)) {
                if (RoomInstance.getInstance().isManagerPermission(liveUserJson?.member?.id, liveUserJson?.group_info?.group_role)) {
                    showMicAndVoice()
                } else {
                    hideMicAndVoice()
                    ll_user_off.visibility = View.GONE
                }
            } else {
                hideMicAndVoice()
                // A member not on a mic gets no voice control. A manager sees the seat button
                // switched to the invite-up icon and text, and the ll_user_off click handler sends
                // the invite.
                if (RoomInstance.getInstance()
                        .isManagerPermission(liveUserJson.member?.id, liveUserJson.group_info?.group_role)
                ) {
                    iv_user_off.setImageResource(R.drawable.ic_new_live_user_mic_up)
                    tv_user_off.text = resources.getString(R.string.Hiya_information_card_on)
                    ll_user_off.visibility = View.VISIBLE
                } else {
                    ll_user_off.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets the seat button to take down, which the hidden-voice paths in checkAction change back
     * to invite up. The voice label offers the opposite of the current state: close_status 1 shows
     * "Unmute".
     */
    private fun showMicAndVoice() {
        ll_user_off.visibility = View.VISIBLE
        iv_user_off.setImageResource(R.drawable.ic_new_live_user_mic_down)
        tv_user_off.text = resources.getString(R.string.Hiya_information_card_off)
        ll_live_user_voice.visibility = View.VISIBLE
        if (close_status == 1) {
            iv_live_user_voice.setImageResource(R.drawable.ic_new_live_user_voice_on)
            tv_live_user_voice.text = resources.getString(R.string.Unmute)
        } else {
            iv_live_user_voice.setImageResource(R.drawable.ic_new_live_user_voice_off)
            tv_live_user_voice.text = resources.getString(R.string.Mute)
        }
    }

    /**
     * Hides only the voice button. Callers decide separately whether the seat button stays.
     */
    fun hideMicAndVoice() {
        ll_live_user_voice.visibility = View.GONE
    }

    @Throws(JSONException::class)
    private fun liveInviteMic() {
        // Invites the carded member to a seat in the current room, with 0L when the room id is
        // unknown. Success and failure go to HabiUserSheetLiveInviteMic.
        liveApi.liveInviteMicV2(
            RoomInstance.getInstance().roomId ?: 0L,
            arrayListOf(liveUserJson?.member?.id),
            -1
        ).mainThread().progressSubscribe(HabiUserSheetLiveInviteMic, mActivity)
    }

    /**
     * Shows a duration picker from the configured shut-up types. The card dismisses itself right
     * after showing it, so the confirm lambda relies on the mid it captured beforehand.
     */
    private fun liveShutUp() {
        val dialog = GLAlertDialog.Builder(context)
            .setTitle(R.string.Hiya_Choose_kick_out_time)
            .setPickData(LiveConfig.getLiveConfig().shut_up_config?.shut_up_type_list)
            .setCancel(R.string.cancel) { }
        val mid = liveUserJson.member?.id
        dialog.setConfirm(R.string.Confirm) {
            // An empty selection sends 0 as the shut-up type id.
            val mSelect_id = dialog.getAdapterSelectId() ?: 0
            RoomApi().liveShutUp(
                mid,
                "add",
                RoomInstance.getInstance().roomId ?: 0L,
                0,
                mSelect_id
            )
                .mainThread().progressSubscribe(HabiUserSheetLiveShutUp, context)
        }.show()
        dismiss()
    }

    /**
     * Clears mid from its mic seat. Nothing happens when the member holds no seat (index -1).
     */
    private fun userOff(mid: Long, source: String) {
        val micIndex = RoomInstance.getInstance().getMicIndex(mid)
        if (micIndex == -1) return
        if ("anchor" == source) {
            val type_BIRTHDAY = RoomInstance.TYPE_BIRTHDAY
            val type: Int? = RoomInstance.getInstance().type
            // On birthday rooms and for the host the user is taken down instead of blocking the seat
            if ((type == null || type_BIRTHDAY != type) &&
                !RoomInstance.getInstance().isHost(mid)
            ) {
                // liveBlockMic is called with "block" on the member's seat, and the early return
                // skips the roomDownMic request.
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
        // The down-mic request is bound to the sheet's lifecycle. On success it calls
        // HabiUserSheetUserOff for mid with this sheet and a null argument.
        liveApi.roomDownMic(mid, source, RoomInstance.getInstance().roomId ?: 0L, micIndex)
            .mainThread().compose(bindUntilEvent()).progressSubscribe({ HabiUserSheetUserOff(mid, this)(null) }, mActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUser(event: UpdateMemberEvent?) {
        // Only updates for the shown member id are applied. The new data is merged into the
        // existing member object through MemberUtils, and setData then redraws the whole card.
        if (event != null && liveUserJson.member != null && event.memberJson.id == liveUserJson.member!!.id && liveUserJson.member != null) {
            MemberUtils.updateMember(liveUserJson.member!!, event.memberJson)
            setData()
        }
    }

    override fun performDismiss() {
        super.performDismiss()
        // After the base dismissal, ChargeRuleUtils.checkRule runs with code 2, while leaving your
        // own seat uses code 3.
        ChargeRuleUtils.checkRule(context, 2)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The room listener and EventBus subscription are paired with the removals in
        // onDetachedFromWindow. The isRegistered checks stop EventBus registering twice if the
        // sheet is attached more than once.
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        EventBus.getDefault().let {
            if (!it.isRegistered(this)) {
                it.register(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // The room listener is removed before super, and EventBus is unsubscribed after it, so
        // neither source reaches the views once the sheet is detached.
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        super.onDetachedFromWindow();
        EventBus.getDefault().let {
            if (it.isRegistered(this)) {
                it.unregister(this)
            }
        }
    }

    /**
     * Fades one horizontal edge of the list over 30 dp. onDraw opens an offscreen layer and the
     * items draw into it. onDrawOver then applies a gradient with DST_IN, which keeps the drawn
     * pixels scaled by the gradient's alpha. The layer is composited back with restoreToCount,
     * using the layerId stored in onDraw.
     */
    inner class ItemDecoration : RecyclerView.ItemDecoration() {
        private var topGradientWidth = UIUtils.dpToPx(30f).toFloat()
        var recycleViewFirstDraw = true;
        private var layerId = 0
        val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        val paint = Paint()

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            paint.xfermode = mXfermode
            val shader: Shader
            // In RTL the gradient runs from transparent to opaque across the first 30 dp, fading
            // the left edge. In LTR it runs from opaque to transparent across the last 30 dp,
            // fading the right edge. The rectangle covers the full height down to parent.bottom.
            if(RtlUtils.isRtl()){
                shader = LinearGradient(
                    0f,
                    0f,
                    topGradientWidth,
                    0f,
                    intArrayOf(0x00000000, -0x1000000),
                    null,
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                c.drawRect(0f, 0f, topGradientWidth, parent.bottom.toFloat(), paint)
            }else{
                shader = LinearGradient(
                    parent.width - topGradientWidth,
                    0f,
                    parent.width.toFloat(),
                    0f,
                    intArrayOf(-0x1000000, 0x00000000),
                    null,
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                c.drawRect(
                    parent.width - topGradientWidth,
                    0f,
                    parent.width.toFloat(),
                    parent.bottom.toFloat(),
                    paint
                )
            }
            // The xfermode is cleared so the same paint can back the next saveLayer in onDraw
            // without applying DST_IN to the whole layer.
            paint.xfermode = null
            c.restoreToCount(layerId)
            // After the first draw the parent is invalidated once more, so a second pass draws
            // with the layer in place.
            if (recycleViewFirstDraw) {
                recycleViewFirstDraw = false
                parent.postInvalidate()
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val mRect = RectF(0f, 0f, parent.width.toFloat(), parent.height.toFloat())
            // The flag-free saveLayer overload is used from Lollipop on. Older versions pass
            // ALL_SAVE_FLAG to get the same full save.
            layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.saveLayer(mRect, paint)
            } else {
                //noinspection deprecation
                c.saveLayer(
                    mRect,
                    paint,
                    Canvas.ALL_SAVE_FLAG
                )
            }
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item gets a 4 dp gap on its right side.
            outRect.right = UIUtils.dpToPx(4f)
        }
    }
}
