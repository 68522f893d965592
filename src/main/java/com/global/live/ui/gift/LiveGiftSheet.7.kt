package com.global.live.ui.gift

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.LiveGiftBannerJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.sheet.BottomWrapSheet
import com.global.live.widget.user.LiveAvatarView
import com.xl.basic.coreutils.log.XLLog

// Excerpt: this file shows one part of LiveGiftSheet. This part builds the gift
// avatar lists and the PK avatar list, handles their selection and luck icons,
// hides the backpack red dot, and shows the first-charge banner.
// Members of the class used here, declared in other parts:
//   fun getLiveUserJson(): GiftUserJson
//   private fun getRoomLiveApi(): RoomLiveApi
//   fun setFirstChargeShow(isFirstChargeShow: Boolean)
//   private fun selectLuckyStar(selcet: Boolean)
class LiveGiftSheet : BottomWrapSheet, View.OnClickListener {

    private var bannerData: LiveGiftBannerJson? = null

    private val from: String

    /**
     * The members currently chosen to receive the gift. A member can appear more than once when
     * several selection rules below match.
     */
    private var curMemberList = ArrayList<MemberJson>()
    private var memberList = ArrayList<MemberJson>()
    /**
     * Member ids to preselect when the sheet is not opened from the presenter or the gift-send
     * notice.
     */
    private val midList = arrayListOf<Long>()

    private var sendAllMic = false

    var isJumpGift = false

    private var isChangeSelect = false
    private var isFirstShowBack = false
    private var isNeedShowGuide = 0
    var curMicType = 0

    var luckMemberIdList: ArrayList<Long>? = null

    /**
     * Shows the first-charge entry when the server says so. The layout is made visible only while
     * bannerData is null, so an existing banner keeps its place. The show event is logged for any
     * non-null response, even when is_show is not true.
     */
    private fun setFirstChargeData() {
        roomLiveApi.rechargeCountDown.compose(RxLifecycleUtil.bindUntilEvent(context))
            .mainThread().progressSubscribe({ data ->
                data?.let {
                    if (it.is_show == true) {
                        setFirstChargeShow(true)
                        if (bannerData == null) findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.VISIBLE
                    }
                    findViewById<ImageView>(R.id.iv_bg).glideLoad(it.first_charge_page_icon)
                    // Opening the first-charge page also dismisses the sheet, so the sheet is not
                    // left open behind it.
                    findViewById<ImageView>(R.id.iv_bg).setOnClickListener {
                        HiyaBase.openActivityByUrl(context, data.first_charge_page_url, null, "giftboard")
                        dismiss()
                    }
                    liveEvent(context, "show", "first_recharge_position", hashMapOf())
                }
            }, false)
    }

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
            // An extra of -1 hides the count text, -2 marks the host and shows the anchor icons
            // instead of a count, and 0 or null hides the text background. Any other value is
            // shown as the count.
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
            // Team 1 gets the red mic cover and team 2 the blue one. Any other value is treated as
            // not in a team.
            val pkTeam = RoomInstance.instance.pkTeam(member.id)

            var flg = false
            // From the information card, either every member is preselected (isChangeSelect) or
            // only the member shown on the card.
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
                // From "batter" with curMicType 0, the sheet opens with nobody selected. Every
                // other source selects everyone.
                if (curMicType == 0 && from == "batter") {
                    flg = false
                } else {
                    curMemberList.add(member)
                    flg = true
                }
            }

            // For a PK team member, the team cover replaces the select ring and the text
            // background.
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
            memberView.setOnClickListener {
                // The last selected member cannot be deselected, so at least one recipient always
                // remains once any is chosen.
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
                // Recomputed after every toggle, so the lucky-star state follows the current
                // selection.
                checkHaveLuckyMember()
            }

            // Every avatar after the first gets a -6dp end margin so neighbours overlap. The count
            // is read from ll_avatar_container, not from container.
            val lp = LinearLayout.LayoutParams(UIUtils.dpToPx(54f), UIUtils.dpToPx(54f))
            lp.gravity = Gravity.CENTER
            if (findViewById<LinearLayout>(R.id.ll_avatar_container).childCount != 0) {
                lp.marginEnd = UIUtils.dpToPx(-6f)
            }
            container.addView(memberView, lp)
        }
    }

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
            // From the presenter or the gift-send notice, selection follows RoomInstance: everyone
            // on mic when sendAllMic is set, otherwise earlier recipients who are still on mic.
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
                // With an empty midList, the first member is the default recipient, except inside
                // a chat group, where everyone is selected below.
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
            // In a chat group every member is selected, on top of anything chosen above.
            if (HiyaBase.isChatGroupActivity(context)) {
                selectView.visibility = View.VISIBLE
                bg.setBackgroundResource(R.drawable.bg_gift_user_text_select)
                curMemberList.add(member)
            }

            // On the guide's first show, at most the first five members are selected. Removing
            // before adding moves the member to the end of curMemberList instead of adding another
            // entry in this step.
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
            memberView.setOnClickListener {
                if (curMemberList.contains(member) && curMemberList.size == 1) {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_cannot_cancel))
                    return@setOnClickListener
                }
                // A manual pick replaces the send-to-all-mic choice.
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
        // Reset after one build, so the guide preselection happens only once.
        isFirstShowBack = false
    }

    private fun hideAllLuckIcon() {
        val count = findViewById<LinearLayout>(R.id.ll_avatar_container).childCount
        for (i: Int in 0 until count) {
            val memberView = findViewById<LinearLayout>(R.id.ll_avatar_container).getChildAt(i)
            val ivSign = memberView.findViewById<ImageView>(R.id.iv_luck_sign)
            // The ?. skips any child whose layout has no iv_luck_sign.
            ivSign?.visibility = View.INVISIBLE
        }
    }

    /**
     * Child i is matched to memberList[i], so the container's children must follow memberList
     * order and must not outnumber it. A null luckMemberIdList shows no icons.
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
     * Cleared first, then set if any selected member is in luckMemberIdList. An empty selection or
     * a null list leaves it off.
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
     * The read call is made only while the dot is visible, so later calls do nothing. Its result
     * is ignored.
     */
    private fun dismissRed() {
        if (findViewById<FilletTextView>(R.id.tv_backpack_red).visibility == View.VISIBLE) {
            findViewById<FilletTextView>(R.id.tv_backpack_red).visibility = View.GONE
            roomLiveApi.readDotMsg().mainThread().progressSubscribe({ }, false)

        }
    }

    fun setIvBag() {
        findViewById<ImageView>(R.id.iv_bag).setImageResource(R.drawable.ic_gift_bag_select)
        findViewById<TextView>(R.id.tv_backpack).setText(R.string.Habi_profile_bag)
    }
}
