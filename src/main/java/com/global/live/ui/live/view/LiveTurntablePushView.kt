/*
 * Queues live-room push messages and shows them one at a time as animated banners at the top of
 * this view. onTurnTablePush filters each incoming PushMsgJson, merges repeats of a
 * single-recipient gift into an entry already on screen or waiting, and adds the rest to msgList.
 * checkQueue takes the tail entry when the isEnd flag says the slot is free and passes it to the
 * anim method for the payload it carries. Each anim method fills its own layout section, clears
 * isEnd, fades or slides the section in and posts a delayed exit whose closing animation sets
 * isEnd back to true.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.glideLoad
import com.global.base.ext.getMaxLenString
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.setGradientText
import com.global.base.json.facetime.FacetimeCrazyPartyStreamerJson
import com.global.base.json.live.BlindOpenBigGiftJson
import com.global.base.json.live.GeneralPushJson
import com.global.base.json.live.GiftBadgeJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.LuckGiftJson
import com.global.base.json.live.NewLucklyJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RedPacketJson
import com.global.base.json.live.RocketPushJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.SVGAUtil
import com.global.base.utils.StringUtil
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.AsynFrameLayout
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RearFirstLinearlayout
import com.global.live.widget.RtlImageView
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioConstraintLayout
import com.global.live.widget.pag.MyPAGFrameLayout
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout

import java.util.HashMap
import java.util.LinkedList

import org.json.JSONObject
import org.libpag.PAGComposition
import org.libpag.PAGFile

/**
 * One banner slot shared by every payload type. isEnd is the only gate between checkQueue and the
 * anim methods, so every banner path has to end in an exit animation that sets isEnd to true, or
 * later entries wait in msgList. Most methods return at once when ll_content cannot be found in
 * this view's tree. Several animator fields are shared between banner types and overwritten by
 * each new banner.
 */
class LiveTurntablePushView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AsynFrameLayout(context, attrs) {
        /**
         * Pending messages. onTurnTablePush inserts at the head with addFirst and checkQueue peeks
         * and polls the tail, so entries that are not regrouped play oldest first. A gift arrival
         * rebuilds the list with gift entries at the head and all others at the tail (see
         * onTurnTablePush).
         */
        private val msgList = LinkedList<PushMsgJson>()
        /**
         * Fade-in animator shared by every banner type and replaced on each show, so release can
         * cancel only the most recent fade-in.
         */
        var animAlpha: ObjectAnimator? = null
        /**
         * Fade-out animator shared by the alpha exit runnables. Cancelling it while it runs also
         * runs its onAnimationEnd listener, which sets isEnd to true and hides the section that
         * was fading out.
         */
        var animOutAlpha: ObjectAnimator? = null
        /**
         * Fade-in and fade-out animators used only by the general push section
         * cl_final_turntable_view.
         */
        var animAlphaFinal: ObjectAnimator? = null
        var animOutAlphaFinal: ObjectAnimator? = null
        /**
         * Scale pulse on fl_gift_image, created by animGiftStartRunnable 1000 ms into a gift
         * banner and cancelled by release.
         */
        var animGiftScaleX: ObjectAnimator? = null
        var animGiftScaleY: ObjectAnimator? = null
        /**
         * Breathing scale on wiv_medal in the gift badge banner, created by initBreathAni.
         */
        var animScaleY: ObjectAnimator? = null
        var animScaleX: ObjectAnimator? = null
        /**
         * Slide-out of the lucky gift view, created by animLuckRunnable; release cancels it, which
         * runs its end listener and frees the slot.
         */
        var animOutTranslationX: ObjectAnimator? = null
        /**
         * Off-screen start of the ll_content slide, one screen width away. initView negates both
         * offsets under RTL, so on a 1080 px screen an LTR banner slides from 1080 to 0 and leaves
         * to -1080, while an RTL banner slides from -1080 to 0 and leaves to 1080.
         */
        private var startPos = UIUtils.getScreenWidth().toFloat()
        private var endPos = -startPos
        /**
         * True while the slot is free. Each anim method sets it false before it shows anything;
         * only the exit animations' end listeners and release set it true again, and checkQueue
         * dispatches nothing while it is false.
         */
        var isEnd = true
        /**
         * Nickname label of the red packet header, created on the first animWorldRed call and
         * reused afterwards.
         */
        var tv_nick_red_top: TextView? = null
        /**
         * The single-recipient gift now on screen, kept so onTurnTablePush can add repeats to it.
         * animGiftNotify sets it; animGiftOutRunnable clears it as soon as the exit starts, so a
         * repeat arriving during the 200 ms fade-out is queued as a new banner instead of merged.
         */
        var showGiftMsgJson: GiftMsgJson? = null
        /**
         * Wall-clock milliseconds at which showGiftMsgJson was set; updateGiftNotify measures
         * elapsed display time from it and never resets it.
         */
        var showGiftMsgTime: Long?=null
        /**
         * The two halves of one header breathing cycle built by initOneFrameBreathAni: scaleAni
         * grows, scaleAni2 shrinks back.
         */
        var scaleAni: ScaleAnimation? = null
        var scaleAni2: ScaleAnimation? = null
        /**
         * Pixel sizes computed on first use. tv_count_gift gets a minimum width of dp40 plus one
         * or two dp10 steps, i.e. 50 dp or 60 dp, for long counts.
         */
        val dp40: Int by lazy { UIUtils.dpToPx(40f) }
        val dp10: Int by lazy { UIUtils.dpToPx(10f) }

    override val layoutResId: Int get() = R.layout.view_turntable_push

    /**
     * Mirrors both slide offsets for RTL before animEnter reads them, and pads the top by
     * LiveRoomActivity.extraHeight so every banner section is pushed down by that amount.
     */
    override fun initView(view: View) {
        if (Language2Util.isRtl()) {
            startPos = -startPos
            endPos = -endPos
        }
        setPadding(0, LiveRoomActivity.extraHeight, 0, 0)
    }

    /**
     * Does nothing unless a tail entry exists and isEnd is true. Payload fields are tested in a
     * fixed order, so an entry carrying several payloads plays only the first non-null one, and an
     * entry with none goes to animEnter. The entry is polled only after its anim method has set up
     * the banner, and stays out of msgList from then on.
     */
    fun checkQueue() {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        val json = msgList.peekLast()
        if (null != json && isEnd) {
            // Before dispatch, hides the gift, text and red packet sections and removes the crazy
            // party and rocket sections from layout, so a leftover section from an earlier banner
            // does not show under the new one.
            findViewById<FrameLayout>(R.id.fl_gift).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_red_packet).visibility = View.INVISIBLE
            findViewById<FilletLayout>(R.id.fl_crazy).visibility = View.GONE
            findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push).visibility = View.GONE
            if (null != json.giftMsgJson) {
                animGiftNotify(json.giftMsgJson!!, json.type?:0)
                msgList.pollLast()
            } else if (null != json.redPacketJson) {
                animWorldRed(json.redPacketJson!!)
                msgList.pollLast()
            } else if (json.rocketPushJson != null) {
                animRocket(json.rocketPushJson!!)
                msgList.pollLast()
            } else if (json.newLuckJson != null) {
                animUniversal(json.newLuckJson!!)
                msgList.pollLast()
            } else if (json.facetimeCrazyPartyStreamerJson != null) {
                animCrazyParty(json.facetimeCrazyPartyStreamerJson!!)
                msgList.pollLast()
            } else if (json.giftBadgeJson != null) {
                animGiftBadge(json.giftBadgeJson!!)
                msgList.pollLast()
            } else if (json.luckGiftJson != null) {
                animLucklyGift(json.luckGiftJson!!)
                msgList.pollLast()
            } else if (json.blindOpenBigGiftJson != null) {
                animBlindOpenBigGift(json.blindOpenBigGiftJson!!)
                msgList.pollLast()
            } else if (json.generalPushJson != null) {
                animFinalGeneral(json.generalPushJson!!)
                msgList.pollLast()
            }else {
                // Entries without any structured payload use the ll_content text banner; animEnter
                // chooses its variant from type.
                animEnter(json, json.type)
                msgList.pollLast()
            }
        }
    }

    /**
     * Header views created on the first use of each banner type and reused afterwards; null means
     * that banner type has not been shown yet.
     */
    var userGenderAndVipLayout: UserGenderAndVipLayout? = null
    var userGenderAndVipLayout_gift: UserGenderAndVipLayout? = null
    var userGenderAndVipLayout_red: UserGenderAndVipLayout? = null
    var userGenderAndVipLayout_rocket: UserGenderAndVipLayout? = null
    var tv_nick: UserGradeTextLayout? = null
    var tv_nick_gift_top: UserGradeTextLayout? = null
    var tv_nick_rocket_top: TextView? = null

    //世界红包
    private fun animWorldRed(heartbeatJson: RedPacketJson) {
        // On the first call the red packet header row is built once: a UserGenderAndVipLayout and
        // a bold single-line nickname TextView, both added to rfl_userGenderAndVipLayout_red and
        // set to follow the locale layout direction. Later calls only refill them through the
        // fields.
        findViewById<LinearLayout>(R.id.ll_content)?: return
        if (null == userGenderAndVipLayout_red) {
            userGenderAndVipLayout_red = UserGenderAndVipLayout(context)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            findViewById<RearFirstLinearlayout>(R.id.rfl_userGenderAndVipLayout_red)
                .addView(userGenderAndVipLayout_red, layoutParams)

            tv_nick_red_top = TextView(context).apply {
                typeface = Typeface.DEFAULT_BOLD
            }
            tv_nick_red_top?.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp16f)
            tv_nick_red_top?.maxLines = 1
            tv_nick_red_top?.setTextColor(UIPxUtils.CC_12)
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.marginEnd = UIPxUtils.dp4
            findViewById<RearFirstLinearlayout>(R.id.rfl_userGenderAndVipLayout_red)
                .addView(tv_nick_red_top, param)


            userGenderAndVipLayout_red?.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
            tv_nick_red_top?.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        }
        // Slot taken here; it is freed only when animRedOutRunnable's fade-out ends or release
        // runs.
        isEnd = false
        findViewById<FrameLayout>(R.id.fl_red_packet).visibility = View.VISIBLE
        // Made visible at alpha 0 so the section appears only through the 350 ms fade-in below.
        findViewById<FrameLayout>(R.id.fl_red_packet).alpha = 0f
        findViewById<LiveAvatarView>(R.id.avatar_view_red).setAvatar(heartbeatJson.sender_member)
        tv_nick_red_top?.text = heartbeatJson.sender_member?.name
        findViewById<TextView>(R.id.tv_count_red).text =
            heartbeatJson.coins.toString()
        userGenderAndVipLayout_red?.setAristocracy(heartbeatJson.sender_member?.aristocracy)
        userGenderAndVipLayout_red?.setVipXunzhangContainer(heartbeatJson.sender_member?.live_privilege)
        userGenderAndVipLayout_red?.setWealthLevel(heartbeatJson.sender_member?.wealth_level)
        userGenderAndVipLayout_red?.updateView()
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_red_packet), "alpha", 0f, 1f)
        animAlpha?.setDuration(350)
        animAlpha?.start()

        // The background comes from asset 10023: with no local path yet it is downloaded and
        // loaded when the download completes, otherwise loaded at once. A failed download leaves
        // the background unset while the banner still runs its timer. The casts need the view's
        // context to be an Activity, as the Kotlin cast throws otherwise.
        if (DownloaderAssets.getFilePath(context as Activity, 10023L) == null) {
            DownloaderAssets.download(context as Activity,10023L,object : SVGAUtil.OnDownloadComplete{
                override fun onComplete(url: String?) {
                    GlideLoader.loadWebP(findViewById<RtlImageView>(R.id.red_bg), url)
                }

                override fun onError() {
                }
            })
        } else {
            GlideLoader.loadWebP(findViewById<RtlImageView>(R.id.red_bg), DownloaderAssets.getFilePath(context as Activity, 10023L))
        }
        // Timeline: 350 ms fade-in, exit fade starts at 3000 ms and lasts 200 ms, so the slot is
        // free again about 3.2 s after the banner starts.
        postDelayed(animRedOutRunnable, 3000)
        // Tapping does nothing when the packet belongs to the room already open; otherwise the
        // packet's room opens with source "lucky_bag" and extras carrying type 3 and the packet
        // rid.
        findViewById<FrameLayout>(R.id.fl_red_packet).setOnClickListener {
            if (heartbeatJson.room_id == RoomInstance.instance.roomId) {
                return@setOnClickListener
            }
            val json = JSONObject()
            json.put("type", 3)
            json.put("rid", heartbeatJson.rid)
            OpenRoomUtils.openRoom(context, heartbeatJson.room_id,"lucky_bag",json)
        }
    }

    private fun animGiftNotify(giftMsgJson: GiftMsgJson, type: Int = 0) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        // Builds the gift header row once, like the red packet one, but with a UserGradeTextLayout
        // nickname at 14 dp using setFakeBoldText(2).
        if (null == userGenderAndVipLayout_gift) {
            userGenderAndVipLayout_gift = UserGenderAndVipLayout(context)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            findViewById<RearFirstLinearlayout>(R.id.rfl_userGenderAndVipLayout_gift)
                .addView(userGenderAndVipLayout_gift, layoutParams)


            tv_nick_gift_top =
                UserGradeTextLayout(context)
            tv_nick_gift_top?.setFakeBoldText(2)
            tv_nick_gift_top?.textSzie = UIPxUtils.dp14f
            tv_nick_gift_top?.maxLines = 1
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.marginEnd = UIPxUtils.dp4
            findViewById<RearFirstLinearlayout>(R.id.rfl_userGenderAndVipLayout_gift)
                .addView(tv_nick_gift_top, param)


            userGenderAndVipLayout_gift?.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
            tv_nick_gift_top?.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        }

        // Slot taken; freed by animGiftOutRunnable's fade-out, whose start updateGiftNotify can
        // push later.
        isEnd = false

        findViewById<FrameLayout>(R.id.fl_gift).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_gift).alpha = 0f
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<LiveAvatarView>(R.id.avatar_view_gift).setAvatar(giftMsgJson.member)
        tv_nick_gift_top?.setNick(giftMsgJson.member?.name, giftMsgJson.member?.live_privilege?.profile, R.color.CC_12)
        // The bottom line reads the "All in the room" string for is_all gifts, otherwise the sole
        // recipient's name when to_members has exactly one entry; with any other recipient count
        // the text is left unchanged.
        if (giftMsgJson.is_all) {
            findViewById<TextView>(R.id.tv_nick_gift_bottom).text =
                resources.getString(R.string.All_in_the_room)
        } else {
            if (giftMsgJson.to_members != null && giftMsgJson.to_members?.size == 1) {
                findViewById<TextView>(R.id.tv_nick_gift_bottom).text =
                    giftMsgJson.to_members?.get(0)?.name
                // Only a plain single-recipient gift (not isMoreMember, show_type not 1) becomes
                // the merge target, and showGiftMsgTime starts the clock that updateGiftNotify
                // uses to reschedule the exit.
                if (!giftMsgJson.isMoreMember && giftMsgJson.show_type != 1) {
                    showGiftMsgJson = giftMsgJson
                    showGiftMsgTime = System.currentTimeMillis()
                }
            }
        }
        // Star gifts swap iv_gift for fl_star, showing thumbUrl as the cover and, when there is at
        // least one recipient, the gift url in avatar_push_gift.
        if (giftMsgJson.gift?.is_star_gift==true){
            findViewById<ImageView>(R.id.iv_gift).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_star).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_push_cover).glideLoad(giftMsgJson.thumbUrl)
            if ((giftMsgJson.to_members?.size?:0) >= 1) {
                findViewById<AvatarView>(R.id.avatar_push_gift).setAvatar(giftMsgJson.gift?.url)
            }
        } else {
            findViewById<ImageView>(R.id.iv_gift).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_star).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gift).glideLoad(giftMsgJson.thumbUrl)
        }
        // Displayed count: for is_all it is cnt times to_members_num, so 2 sent to each of 8
        // members reads "x16"; otherwise cnt plus addCnt, where addCnt holds repeats merged while
        // the entry waited in the queue.
        val cnt = if (giftMsgJson.is_all) {
            giftMsgJson.cnt * giftMsgJson.to_members_num
        } else {
            giftMsgJson.cnt + giftMsgJson.addCnt
        }
        findViewById<TextView>(R.id.tv_count_gift).text = "x$cnt"
        // A total over 999 gets a minimum width of dp40 + 2·dp10 (60 dp); otherwise a raw cnt over
        // 99 gets dp40 + dp10 (50 dp). The second test reads cnt alone, without the merged addCnt.
        if (cnt > 999) {
            findViewById<TextView>(R.id.tv_count_gift).minWidth = dp40 + (dp10 * 2)
        }else if (giftMsgJson.cnt > 99) {
            findViewById<TextView>(R.id.tv_count_gift).minWidth = dp40 + (dp10)
        }
        userGenderAndVipLayout_gift?.setAristocracy(giftMsgJson.member?.aristocracy)
        userGenderAndVipLayout_gift?.setVipXunzhangContainer(giftMsgJson.member?.live_privilege)
        userGenderAndVipLayout_gift?.setWealthLevel(giftMsgJson.member?.wealth_level)
        userGenderAndVipLayout_gift?.updateView()
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_gift), "alpha", 0f, 1f)
        animAlpha?.setDuration(350)
        animAlpha?.start()
        // The count label pops while the section fades in.
        updateTvCountGiftAnimator.start()
        findViewById<ImageView>(R.id.iv_card_gift).visibility = View.INVISIBLE
        // show_type 1 shows tv_gift_box: kind 2 hides the label and shows iv_card_gift instead,
        // kind 0 uses the yellow background, every other kind the blue one. Other show types hide
        // the label.
        if (giftMsgJson.show_type == 1) {
            findViewById<TextView>(R.id.tv_gift_box).visibility = View.VISIBLE
            if (giftMsgJson.kind == 2) {
                findViewById<TextView>(R.id.tv_gift_box).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_card_gift).visibility = View.VISIBLE
            } else if (giftMsgJson.kind == 0) {
                findViewById<TextView>(R.id.tv_gift_box)
                    .setBackgroundResource(R.drawable.bg_gift_box_yellow)
            } else {
                findViewById<TextView>(R.id.tv_gift_box)
                    .setBackgroundResource(R.drawable.bg_gift_box_blue)
            }
        } else {
            findViewById<TextView>(R.id.tv_gift_box).visibility = View.INVISIBLE
        }

        // The naming image shows when either the message itself or its gift has naming_gift set to
        // true.
        if (giftMsgJson.naming_gift == true || giftMsgJson.gift?.naming_gift == true) {
            findViewById<ImageView>(R.id.iv_gift_name).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_gift_name).visibility = View.GONE
        }

        // The background Lottie loops forever. Its source is gift_float when isNNNEmpty holds for
        // it; otherwise asset 10012 for kind 0 or 2 and asset 10013 for every other kind.
        findViewById<SafeLottieAnimationView>(R.id.lottie_bg).setRepeatCount(ValueAnimator.INFINITE)
        if (giftMsgJson.gift_float?.isNNNEmpty() == true) {
            DownloaderAssets.loadUrlAndStartLottie(context,findViewById(R.id.lottie_bg), giftMsgJson.gift_float!!)
        }else if (giftMsgJson.kind == 0 || giftMsgJson.kind == 2) {
            DownloaderAssets.loadAndStartLottie(context,findViewById(R.id.lottie_bg), 10012L)
        }else {
            DownloaderAssets.loadAndStartLottie(context,findViewById(R.id.lottie_bg), 10013L)
        }
        // The world_light PAG is loaded from the app assets on every gift banner and played with
        // repeat count 0.
        findViewById<MyPAGFrameLayout>(R.id.lottie_gift).getView().composition = PAGFile.Load(context.assets, "assets/anim/live/world_light.pag") as PAGComposition
        findViewById<MyPAGFrameLayout>(R.id.lottie_gift).getView().setRepeatCount(0)
        findViewById<MyPAGFrameLayout>(R.id.lottie_gift).getView().play()

        // Timeline: 350 ms fade-in, image pulse from 1000 ms to 4000 ms, exit fade at 4500 ms
        // lasting 200 ms. updateGiftNotify removes and reposts the exit when a repeat is merged.
        postDelayed(animGiftOutRunnable, 4500)
        postDelayed(animGiftStartRunnable, 1000)
        // Taps do nothing for the room already open. Otherwise the message is stored in
        // RoomViewInstance before the room opens, with source "gift_box_notice" for show_type 1
        // and "gift_notice" for the rest.
        findViewById<View>(R.id.view_click).setOnClickListener {
            if (giftMsgJson.room_id == RoomInstance.instance.roomId) {
                return@setOnClickListener
            }
            RoomViewInstance.instance.giftMsgJson = giftMsgJson
            if (giftMsgJson.show_type == 1) {
                OpenRoomUtils.openRoom(context, giftMsgJson.room_id?:0,"gift_box_notice")
            } else {
                OpenRoomUtils.openRoom(context, giftMsgJson.room_id?:0,"gift_notice")
            }
        }
    }

    /**
     * Called by onTurnTablePush after a repeat was added into showGiftMsgJson. It shows cnt plus
     * addCnt, moves the exit timer and restarts the count pop.
     */
    fun updateGiftNotify(giftMsgJson: GiftMsgJson) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        findViewById<TextView>(R.id.tv_count_gift).text = "x${(giftMsgJson.cnt+giftMsgJson.addCnt)}"
        removeCallbacks(animGiftOutRunnable)
        // Elapsed time is capped at 1000 ms, and a negative value from a clock change also counts
        // as 1000. An update 600 ms after the banner appeared keeps the exit at 4500 ms from the
        // start; one arriving 3000 ms in schedules the exit 3500 ms after the update.
        var showSumeTime = System.currentTimeMillis()-(showGiftMsgTime?:0)
        if (showSumeTime > 1000 || showSumeTime < 0) showSumeTime = 1000
        postDelayed(animGiftOutRunnable, 4500 - showSumeTime)
        // Cancel then start replays the pop from its first frame even when the previous pop is
        // still running.
        updateTvCountGiftAnimator.cancel()
        updateTvCountGiftAnimator.start()
        // Same widths as in animGiftNotify, but both thresholds test cnt without addCnt.
        if (giftMsgJson.cnt > 999) {
            findViewById<TextView>(R.id.tv_count_gift).minWidth = dp40 + (dp10 * 2)
        }else if (giftMsgJson.cnt > 99) {
            findViewById<TextView>(R.id.tv_count_gift).minWidth = dp40 + (dp10)
        }
    }

    /**
     * Built on first use and tied to tv_count_gift for the view's lifetime; scales both axes 1.6 →
     * 0.8 → 1 over 340 ms. The lazy block calls findViewById, so its first use must come after the
     * layout holds tv_count_gift.
     */
    val updateTvCountGiftAnimator: ObjectAnimator by lazy {
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.6f, 0.8f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.6f, 0.8f, 1f)
        val animator =
            ObjectAnimator.ofPropertyValuesHolder(findViewById<TextView>(R.id.tv_count_gift), scaleX, scaleY)
        animator.duration = 340
        animator
    }
    /**
     * Pulses fl_gift_image on both axes through seven scale keyframes over 3000 ms, about 500 ms
     * per step; posted 1000 ms into a gift banner.
     */
    private val animGiftStartRunnable = Runnable {
        animGiftScaleX = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_gift_image), "scaleX", 1f,0.8f,1f,0.8f,1.1f,0.8f,1f)
        animGiftScaleX?.setDuration(3000)
        animGiftScaleX?.start()
        animGiftScaleY = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_gift_image), "scaleY", 1f,0.8f,1f,0.8f,1.1f,0.8f,1f)
        animGiftScaleY?.setDuration(3000)
        animGiftScaleY?.start()
    }
    /**
     * Clears the merge target first, so repeats arriving during the fade queue as new banners.
     * Then fades fl_gift out in 200 ms and frees the slot when the fade ends; adding the listener
     * after start still works because it only fires at the end.
     */
    private val animGiftOutRunnable = Runnable {
        showGiftMsgJson = null
        animOutAlpha =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_gift), "alpha", 1f, 0f)
        animOutAlpha?.setDuration(200)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<FrameLayout>(R.id.fl_gift).visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Red packet exit: the same 200 ms fade and slot release as the gift exit, applied to
     * fl_red_packet.
     */
    private val animRedOutRunnable = Runnable {
        animOutAlpha =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_red_packet), "alpha", 1f, 0f)
        animOutAlpha?.setDuration(200)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<FrameLayout>(R.id.fl_red_packet).visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Rocket exit. It is also posted on a download failure or an unknown level, when the section
     * is still at alpha 0, so in that case it only waits 200 ms, removes the section from layout
     * and frees the slot.
     */
    private val animRocketOutRunnable = Runnable {
        animOutAlpha =
            ObjectAnimator.ofFloat(
                findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push),
                "alpha",
                1f,
                0f
            )
        animOutAlpha?.setDuration(200)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push).visibility = View.GONE
            }
        })
    }
    /**
     * Exit for the ll_universal banner: 400 ms fade, then the section is removed from layout and
     * the slot freed.
     */
    private val animUniversalRunnable = Runnable {
        animOutAlpha =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.ll_universal), "alpha", 1f, 0f)
        animOutAlpha?.setDuration(400)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<FrameLayout>(R.id.ll_universal).visibility = View.GONE
            }
        })
    }
    /**
     * Exit for the crazy party banner: 400 ms fade of fl_crazy, then GONE and the slot freed.
     */
    private val CrazyPartyRunnable = Runnable {
        animOutAlpha =
            ObjectAnimator.ofFloat(findViewById<FilletLayout>(R.id.fl_crazy), "alpha", 1f, 0f)
        animOutAlpha?.setDuration(400)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<FilletLayout>(R.id.fl_crazy).visibility = View.GONE
            }
        })
    }
    /**
     * Exit for the gift badge banner. Once csl_gift_badge is GONE, the header breathing loop finds
     * it not visible at its next check and stops reposting.
     */
    private val GiftBadgeRunnable = Runnable {
        animOutAlpha =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.csl_gift_badge), "alpha", 1f, 0f)
        animOutAlpha?.setDuration(400)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<ConstraintLayout>(R.id.csl_gift_badge).visibility = View.GONE
            }
        })
    }

    /**
     * Pulses wiv_medal to 0.7 scale and back in 1000 ms. A repeat count of 4 means five cycles,
     * 5000 ms in all, so the pulse outlasts the 3600 ms badge display plus its 400 ms fade-out.
     */
    fun initBreathAni() {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.wiv_medal), "scaleX", 1f,0.7f,1f)
        animScaleX?.setDuration(1000)
        animScaleX?.setRepeatCount(4)
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.wiv_medal), "scaleY", 1f,0.7f,1f)
        animScaleY?.setDuration(1000)
        animScaleY?.setRepeatCount(4)
        animScaleY?.start()
    }

    /**
     * Runs one breathing cycle on wiv_header1: 200 ms growing to 1.15, 800 ms shrinking back, then
     * a 600 ms pause through waitRunnable before the next cycle, 1600 ms per cycle. A pending
     * waitRunnable is removed first so a new badge banner does not run two loops at once.
     */
    fun initOneFrameBreathAni() {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        findViewById<ImageView>(R.id.wiv_header1)?.removeCallbacks(waitRunnable)
        scaleAni = ScaleAnimation(
            1.0f,
            1.15f,
            1.0f,
            1.15f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAni?.duration = 200
        // fillAfter holds the 1.15 scale until scaleAni2 takes over, so the header does not snap
        // back between the halves.
        scaleAni?.fillAfter = true
        scaleAni?.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
            }
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ImageView>(R.id.wiv_header1).startAnimation(scaleAni2)
            }
            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // scaleAni2 is assigned just after this start but long before scaleAni's 200 ms run ends,
        // and the listener reads the field only then, so it starts the new instance.
        findViewById<ImageView>(R.id.wiv_header1).startAnimation(scaleAni)

        scaleAni2 = ScaleAnimation(
            1.15f,
            1.0f,
            1.15f,
            1.0f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAni2?.duration = 800
        scaleAni2?.fillAfter = true
        scaleAni2?.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {

            }
            override fun onAnimationEnd(animation: Animation?) {
                // Posted on wiv_header1; the loop stops once the badge is hidden.
                if (findViewById<ConstraintLayout>(R.id.csl_gift_badge)?.visibility == View.VISIBLE) {
                    findViewById<ImageView>(R.id.wiv_header1)?.postDelayed(waitRunnable,600)
                }
            }
            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    /**
     * Restarts the header breathing cycle; posted on wiv_header1, so the removeCallbacks in
     * initOneFrameBreathAni must target that same view.
     */
    val waitRunnable = Runnable {
        initOneFrameBreathAni()
    }
    /**
     * Slides the lucky gift view off toward the start side, to -screen width for LTR and +screen
     * width for RTL, in 400 ms, then hides it and frees the slot. Posted 4000 ms after
     * animLucklyGift slid it in from the opposite side.
     */
    private val animLuckRunnable = Runnable {
        animOutTranslationX = if (HiyaBase.isRtl()) {
            ObjectAnimator.ofFloat(findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen), "translationX", 0f, UIUtils.getScreenWidth().toFloat())
        } else {
            ObjectAnimator.ofFloat(findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen), "translationX", 0f, -UIUtils.getScreenWidth().toFloat())
        }
        animOutTranslationX?.setDuration(400)
        animOutTranslationX?.start()
        animOutTranslationX?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen).visibility = View.GONE
            }
        })
    }

    /**
     * Text banner in ll_content. The header row is built once, with a 2 dp start margin for the
     * badge layout and a nickname of at most 120 dp wide and 16 dp tall.
     */
    private fun animEnter(msgJson: PushMsgJson, type: Int? = 0) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        if (null == userGenderAndVipLayout) {
            userGenderAndVipLayout = UserGenderAndVipLayout(context)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.marginStart = UIPxUtils.dp2
           findViewById<LinearLayout>(R.id.llUserGenderAndVipLayout).addView(userGenderAndVipLayout, layoutParams)


            tv_nick = UserGradeTextLayout(context)
            tv_nick?.setFakeBoldText(2)
            tv_nick?.textSzie = UIPxUtils.dp14f
            tv_nick?.includeFontPadding = false
            tv_nick?.maxLines = 1
            tv_nick?.maxWidth = UIPxUtils.dp120
           findViewById<LinearLayout>(R.id.llUserGenderAndVipLayout).addView(
               tv_nick,
               LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(16f))
           )
        }
        // The fl_gift section is hidden and the views tv_cnt, iv_gold and tv_text_end are made
        // visible again before the type branch, because the reused views may have been hidden by
        // an earlier world push or lucky turntable banner.
        isEnd = false
        findViewById<FrameLayout>(R.id.fl_gift).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_content).translationX = startPos
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_cnt).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_gold).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_text_end).visibility = View.VISIBLE
        findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(msgJson.member)


        tv_nick?.setNick(msgJson.member?.name, msgJson.member?.live_privilege?.profile, R.color.CB)
        userGenderAndVipLayout?.setAristocracy(msgJson.member?.aristocracy)
        userGenderAndVipLayout?.setVipXunzhangContainer(msgJson.member?.live_privilege)
        userGenderAndVipLayout?.setWealthLevel(msgJson.member?.wealth_level)
        userGenderAndVipLayout?.updateView()
        // Default texts "Win " and the win_cnt number; the lucky turntable and world push branches
        // overwrite tv_win.
        findViewById<TextView>(R.id.tv_win).text = "Win "
        findViewById<TextView>(R.id.tv_cnt).text =msgJson.win_cnt.toString()

        // ACTION_BOX and ACTION_LUCKY_TURNTABLE open msgJson.url with extras from 2;
        // ACTION_WORLD_PUSH shows the localized desc and icon and opens msgJson.scheme; any other
        // type, null included, opens room_id with source "zhuanpan_notice".
        if (type == LiveAction.ACTION_BOX){
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener {
                val json = JSONObject()
                json.put("from", 2)
                HiyaBase.openActivityByUrl(context, msgJson.url, "room_floating_message", "", json)
            }
            findViewById<TextView>(R.id.tv_text_end).text = resources.getString(R.string.in_Guess_Treasure)
            findViewById<ImageView>(R.id.iv_push).setImageResource(R.drawable.ic_push_box)
        } else if (type == LiveAction.ACTION_LUCKY_TURNTABLE) {
            findViewById<ImageView>(R.id.iv_gold).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener {
                val json = JSONObject()
                json.put("from", 2)
                HiyaBase.openActivityByUrl(context, msgJson.url, "room_floating_message", "", json)
            }
            findViewById<TextView>(R.id.tv_win).text =  Language2Util.getStrByLanguage(msgJson.win_content_str_map)+" "
            findViewById<TextView>(R.id.tv_cnt).text =  Language2Util.getStrByLanguage(msgJson.win_cnt_str_map)+" "
            findViewById<TextView>(R.id.tv_text_end).text = resources.getString(R.string.in_Lucky_Wheel)
            findViewById<ImageView>(R.id.iv_push).setImageResource(R.drawable.ic_lucky_turn)
        }
        else if (type == LiveAction.ACTION_WORLD_PUSH) {
            findViewById<TextView>(R.id.tv_cnt).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gold).visibility = View.GONE
            findViewById<TextView>(R.id.tv_text_end).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener {
                HiyaBase.openActivityByUrl(context, msgJson.scheme, "room_floating_message")
            }
            findViewById<TextView>(R.id.tv_win).text =
                Language2Util.getStrByLanguage(msgJson.desc_map,msgJson.desc)
            findViewById<ImageView>(R.id.iv_push).glideLoad(msgJson.icon)
        }
        else {
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener {
                OpenRoomUtils.openRoom(context, msgJson.room_id?:0,"zhuanpan_notice")
            }
            findViewById<TextView>(R.id.tv_text_end).text = resources.getString(R.string.in_Funny_Roulette)
            findViewById<ImageView>(R.id.iv_push).setImageResource(R.drawable.ic_turntable_small)
        }
        // Slide chain: animOne moves in from startPos in 400 ms; its end posts runnable after 2200
        // ms, which starts animThree moving to endPos in 400 ms; animThree's end hides ll_content
        // and frees the slot, about 3 s in all. New animators and listeners are created on every
        // call.
        animOne =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_content), "translationX", startPos, 0f)
        animOne?.setDuration(400)
        animThree =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_content), "translationX", 0f, endPos)
        animThree?.setDuration(400)
        animOne?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                postDelayed(runnable, 2200)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animThree?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animOne?.start()
    }

    /**
     * Starts the slide-out; release removes it if still pending.
     */
    private val runnable = Runnable {
        animThree?.start()
    }

    /**
     * Kept as fields so runnable and release can reach the current slide chain.
     */
    private var animOne: ObjectAnimator? = null
    private var animThree: ObjectAnimator? = null

    /**
     * General push exit: 200 ms fade, then GONE and the slot freed.
     */
    private val animFinalGeneralRunnable = Runnable {
        animOutAlphaFinal = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_final_turntable_view), "alpha", 1f, 0f)
        animOutAlphaFinal?.setDuration(200)
        animOutAlphaFinal?.start()
        animOutAlphaFinal?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<ConstraintLayout>(R.id.cl_final_turntable_view).visibility = View.GONE
            }
        })
    }

    /**
     * Builds the rocket header row once: badge layout plus a bold, white, single-line nickname
     * ellipsized at the end, with charm level also set on each show.
     */
    private fun animRocket(rocketPushJson: RocketPushJson) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        if (null == userGenderAndVipLayout_rocket) {
            userGenderAndVipLayout_rocket = UserGenderAndVipLayout(context)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            findViewById<RearFirstLinearlayout>(R.id.rfl_userGenderAndVipLayout_rocket)
                .addView(userGenderAndVipLayout_rocket, layoutParams)

            tv_nick_rocket_top = TextView(context).apply {
                typeface = Typeface.DEFAULT_BOLD
            }
            tv_nick_rocket_top?.ellipsize = TextUtils.TruncateAt.END
            tv_nick_rocket_top?.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp14f)
            tv_nick_rocket_top?.maxLines = 1
            tv_nick_rocket_top?.setTextColor(Color.WHITE)
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.marginEnd = UIPxUtils.dp4
            findViewById<RearFirstLinearlayout>(R.id.rfl_userGenderAndVipLayout_rocket)
                .addView(tv_nick_rocket_top, param)


            userGenderAndVipLayout_rocket?.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
            tv_nick_rocket_top?.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE)
        }
        // The section becomes visible at alpha 0 and stays transparent until startRoket fades it
        // in, which happens only once the level asset is available.
        isEnd = false
        findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push).visibility = View.VISIBLE
        findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push).alpha = 0f
        tv_nick_rocket_top?.text = rocketPushJson.member?.name ?: ""
        findViewById<AvatarView>(R.id.rocket_avatar).setAvatar(rocketPushJson.member)
        userGenderAndVipLayout_rocket?.setAristocracy(rocketPushJson.member?.aristocracy)
        userGenderAndVipLayout_rocket?.setVipXunzhangContainer(rocketPushJson.member?.live_privilege)
        userGenderAndVipLayout_rocket?.setCharmLevel(rocketPushJson.member?.charm_level)
        userGenderAndVipLayout_rocket?.setWealthLevel(rocketPushJson.member?.wealth_level)
        userGenderAndVipLayout_rocket?.updateView()
        // Background asset 10024 is loaded the same way as the red packet background: downloaded
        // first when there is no local path yet.
        if (DownloaderAssets.getFilePath(context as Activity, 10024L) == null) {
            DownloaderAssets.download(context as Activity,10024L,object : SVGAUtil.OnDownloadComplete{
                override fun onComplete(url: String?) {
                    GlideLoader.loadWebP(findViewById<ImageView>(R.id.iv_rocket_push_bg), url)
                }

                override fun onError() {
                }
            })
        } else {
            GlideLoader.loadWebP(
                findViewById<ImageView>(R.id.iv_rocket_push_bg),
                DownloaderAssets.getFilePath(context as Activity, 10024L)
            )
        }

        // Levels 1 to 3 set their level image and use assets 10025, 10026 and 10027 in turn, each
        // passed to startRoket once available. A download error or any other level posts the exit
        // at once, so the slot is freed without the banner ever becoming visible.
        when (rocketPushJson.level) {
            1 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_lv).setImageResource(R.drawable.ic_rocket_push_lv1)
                val filePath = DownloaderAssets.getFilePath(context as Activity, 10025L)
                if (filePath == null) {
                    DownloaderAssets.download(context as Activity,10025L,object : SVGAUtil.OnDownloadComplete{
                        override fun onComplete(url: String?) {
                            startRoket(url)
                        }

                        override fun onError() {
                            post(animRocketOutRunnable)
                        }
                    })
                } else {
                    startRoket(filePath)
                }

            }
            2 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_lv).setImageResource(R.drawable.ic_rocket_push_lv2)
                val filePath = DownloaderAssets.getFilePath(context as Activity, 10026L)
                if (filePath == null) {
                    DownloaderAssets.download(context as Activity,10026L,object : SVGAUtil.OnDownloadComplete{
                        override fun onComplete(url: String?) {
                            startRoket(url)
                        }
                        override fun onError() {
                            post(animRocketOutRunnable)
                        }
                    })
                } else {
                    startRoket(filePath)
                }
            }
            3 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_lv).setImageResource(R.drawable.ic_rocket_push_lv3)
                val filePath = DownloaderAssets.getFilePath(context as Activity, 10027L)
                if (filePath == null) {
                    DownloaderAssets.download(context as Activity,10027L,object : SVGAUtil.OnDownloadComplete{
                        override fun onComplete(url: String?) {
                            startRoket(url)
                        }

                        override fun onError() {
                            post(animRocketOutRunnable)
                        }
                    })
                } else {
                    startRoket(filePath)
                }
            }
            else -> post(animRocketOutRunnable)
        }

        // Taps do nothing for the room already open; otherwise that room opens with source
        // "rocket_notice".
        findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push).setOnClickListener {
            if (rocketPushJson.room_id == RoomInstance.instance.roomId) {
                return@setOnClickListener
            }
            OpenRoomUtils.openRoom(context, rocketPushJson.room_id?:0,"rocket_notice")
        }
    }

    /**
     * Loads the level icon, fades the rocket section in over 350 ms and schedules its exit 4500 ms
     * later. After a download the timing starts when the download completes, not when animRocket
     * ran.
     */
    fun startRoket(otherUrl: String?) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        GlideLoader.loadWebP(findViewById(R.id.iv_rocket_lv_icon), otherUrl)
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<RatioConstraintLayout>(R.id.rcl_rocket_push), "alpha", 0f, 1f)
        animAlpha?.setDuration(350)
        animAlpha?.start()
        postDelayed(animRocketOutRunnable, 4500)
    }

    /**
     * Shows ll_universal for 2000 ms after the start of a 400 ms fade-in, then fades it out over
     * 400 ms.
     */
    private fun animUniversal(newLucklyJson: NewLucklyJson) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        isEnd = false
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.ll_universal).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.ll_universal).alpha = 0f
        findViewById<TextView>(R.id.universal_name).text = newLucklyJson.member?.name ?: ""
        findViewById<AvatarView>(R.id.universal_avatar).setAvatar(newLucklyJson.member)
        findViewById<ImageView>(R.id.universal_gift).glideLoad(newLucklyJson.gift_icon)
        findViewById<TextView>(R.id.universal_gift_count).text = newLucklyJson.gift_num
        findViewById<ImageView>(R.id.universal_activity).glideLoad(newLucklyJson.game_icon)
        findViewById<AutoResizeTextView>(R.id.universal_get).resetTextSize()
        // The localized text from msg_map is preferred; msg is used when getStrByLanguage returns
        // null.
        findViewById<AutoResizeTextView>(R.id.universal_get).text = Language2Util.getStrByLanguage(newLucklyJson.msg_map)?:newLucklyJson.msg
        findViewById<FilletImageView>(R.id.wiv_bg).glideLoad(newLucklyJson.bg_icon)
        // Tap opens jump_url with extras from 2 and source "room_floating_message".
        findViewById<FrameLayout>(R.id.ll_universal).setOnClickListener {
            val json = JSONObject()
            json.put("from", 2)
            HiyaBase.openActivityByUrl(context, newLucklyJson.jump_url, "room_floating_message", "", json)
        }
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.ll_universal), "alpha", 0f, 1f)
        animAlpha?.setDuration(400)
        animAlpha?.start()
        postDelayed(animUniversalRunnable, 2000)
    }

    //疯狂派对
    private fun animCrazyParty(data: FacetimeCrazyPartyStreamerJson) {
        // Banner fl_crazy: background rounded to 26 dp corners, left icon, message and an optional
        // "Go" button.
        findViewById<LinearLayout>(R.id.ll_content)?: return
        isEnd = false
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<FilletLayout>(R.id.fl_crazy).visibility = View.VISIBLE
        findViewById<FilletLayout>(R.id.fl_crazy).alpha = 0f
        findViewById<FilletImageView>(R.id.wiv_dot_bg_crazy).glideLoad(data.bg_url_v2,null,
            RoundedCorners(UIUtils.dpToPx(26f))
        )
        findViewById<ImageView>(R.id.wiv_icon_crazy).glideLoad(data.left_url)
        findViewById<TextView>(R.id.tv_content).text = data.msg
        // The "Go" label is read with the English locale whatever the device language.
        findViewById<FilletTextView>(R.id.tv_go).text = StringUtil.getString(context, R.string.Go, Language2Util.LOCALE_ENGLISH)
        val layoutParams1 = findViewById<TextView>(R.id.tv_content).layoutParams as LinearLayout.LayoutParams
        // With the button shown the message has no end margin; without it the message keeps a 19
        // dp end margin.
        if (data.click == true) {
            findViewById<FilletTextView>(R.id.tv_go).visibility = View.VISIBLE
            layoutParams1.marginEnd =0
            findViewById<TextView>(R.id.tv_content).layoutParams = layoutParams1
        } else {
            findViewById<FilletTextView>(R.id.tv_go).visibility = View.GONE
            layoutParams1.marginEnd =UIUtils.dpToPx(19f)
            findViewById<TextView>(R.id.tv_content).layoutParams = layoutParams1
        }

        // Taps only act when click is true, in which case HiyaBase.facetimeMatch is invoked if it
        // is set.
        findViewById<FilletLayout>(R.id.fl_crazy).setOnClickListener {
            if (data.click != true) {
                return@setOnClickListener
            }
            HiyaBase.facetimeMatch?.invoke(context)
        }
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<FilletLayout>(R.id.fl_crazy), "alpha", 0f, 1f)
        animAlpha?.setDuration(400)
        animAlpha?.start()

        // Logs a show event whose event_type is "show_before" only when click is exactly false;
        // null and true both log "show_on".
        val map = HashMap<String, Any?>()
        map.put("event_type",if(data.click == false)"show_before" else "show_on")
        map.put("room_id",RoomInstance.instance.roomId)
        liveEvent(context,"show","room_notice_gather",map)

        // Visible for 2000 ms after the fade-in starts, then CrazyPartyRunnable fades it over 400
        // ms.
        postDelayed(CrazyPartyRunnable, 2000)
    }

    //主播和粉丝的同牌子送礼提示
    private fun animGiftBadge(data: GiftBadgeJson) {
        // Badge banner in csl_gift_badge, faded in over 400 ms.
        findViewById<LinearLayout>(R.id.ll_content)?: return
        isEnd = false
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.csl_gift_badge).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.csl_gift_badge).alpha = 0f
        // Mirrors the PAG background under RTL.
        if (Language2Util.isRtl()) {
            findViewById<MyPAGFrameLayout>(R.id.pag_bg).scaleX = -1f
        }
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.csl_gift_badge), "alpha", 0f, 1f)
        animAlpha?.setDuration(400)
        animAlpha?.start()

        // status 1 shows the two-header layout with left and right frames and avatars; any other
        // status shows a single header and starts its breathing loop.
        if (data.status == 1) {
            findViewById<FrameLayout>(R.id.fl_header1).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_header2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.wiv_header2_self).glideLoad(data.left_frame)
            findViewById<AvatarView>(R.id.av_header2_self).setAvatar(data.left_avatar)
            findViewById<ImageView>(R.id.wiv_header2_other).glideLoad(data.right_frame)
            findViewById<AvatarView>(R.id.av_header2_other).setAvatar(data.right_avatar)
        } else {
            findViewById<FrameLayout>(R.id.fl_header1).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_header2).visibility = View.GONE
            findViewById<ImageView>(R.id.wiv_header1).glideLoad(data.left_frame)
            findViewById<AvatarView>(R.id.av_header1).setAvatar(data.left_avatar)
            initOneFrameBreathAni()
        }
        findViewById<FakeBoldTextView>(R.id.tv_title_gift_badge).text = data.title
        findViewById<TextView>(R.id.tv_mes_gift_badge).text = data.msg
        // 勋章
        findViewById<ImageView>(R.id.wiv_medal).glideLoad(data.suit_medal?.get(0)?.img)
        // The background PAG comes from pag_url; a load error is ignored and the banner runs on
        // without it.
        UseLoadResource.loadResourceFromUrl(data.pag_url,null,object : SVGAUtil.OnDownloadComplete{
            override fun onComplete(url: String?) {
                findViewById<MyPAGFrameLayout>(R.id.pag_bg).getView().composition = PAGFile.Load(url) as PAGComposition
                findViewById<MyPAGFrameLayout>(R.id.pag_bg).getView().setScaleMode(3)
                findViewById<MyPAGFrameLayout>(R.id.pag_bg).getView().setRepeatCount(0)
                findViewById<MyPAGFrameLayout>(R.id.pag_bg).getView().play()
            }

            override fun onError() {

            }
        })
        // Timeline: medal pulse from the start, exit fade at 3600 ms lasting 400 ms.
        initBreathAni()
        postDelayed(GiftBadgeRunnable, 3600)
    }

    //盲盒大礼物
    private fun animBlindOpenBigGift(blindOpenBigGiftJson: BlindOpenBigGiftJson) {
        // Unlike most banners this one does not check ll_content first. Taps open the gift sheet
        // for the blind gift id in the current room with source "magic_floating".
        isEnd = false
        // Gradient colours used for the blind gift's name line.
        val colorList = intArrayOf(ColorUtils.parseColor("#FFC701"),ColorUtils.parseColor("#FFFCED"),ColorUtils.parseColor("#FFC701"))
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.cl_blind_open_gift).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_blind_open_gift).setOnClickListener {
            GiftUtils.openGiftSheet(blindOpenBigGiftJson.blind_gift?.id?:0,RoomInstance.instance.roomId?:0,context,"magic_floating")
        }

        // Border colours for the avatar frame label.
        findViewById<FilletLabelLayout>(R.id.fll_blind_avatar_cover).filletViewModel.colors = intArrayOf(ColorUtils.parseColor("#FFC120"), ColorUtils.parseColor("#FFE7C7"),ColorUtils.parseColor("#975A00"))
        animAlpha =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_blind_open_gift), "alpha", 0f, 1f)
        animAlpha?.setDuration(400)
        animAlpha?.start()

        findViewById<ImageView>(R.id.iv_bg).glideLoad(blindOpenBigGiftJson.background)
        findViewById<AvatarView>(R.id.av_blind_header).setAvatar(blindOpenBigGiftJson.member)
        findViewById<ImageView>(R.id.iv_blind_gift).glideLoad(blindOpenBigGiftJson.gift?.thumb_url)
        findViewById<ImageView>(R.id.iv_blind_gift_cover).glideLoad(blindOpenBigGiftJson.frame)
        findViewById<ImageView>(R.id.iv_blind_gift_tag).glideLoad(blindOpenBigGiftJson.tag)
        // The sender name is cut with getMaxLenString(5) and followed by the Send string and a
        // space.
        findViewById<FakeBoldTextView>(R.id.tv_blind_send_person_name).text = "${blindOpenBigGiftJson.member?.name?.getMaxLenString(5)}${resources.getString(R.string.Send)} "
        findViewById<TextView>(R.id.tv_blind_get_person_name).setGradientText(Language2Util.getStrByLanguage(blindOpenBigGiftJson.blind_gift?.name_map),colorList)
        val giftName = (Language2Util.getStrByLanguage(blindOpenBigGiftJson.gift?.name_map))?.getMaxLenString(6)
        // The message joins Open, the gift name cut with getMaxLenString(6), the gift-for string
        // and the receiver name; the first occurrence of the gift name is coloured.
        val string = SpannableString("${resources.getString(R.string.Open)} $giftName ${resources.getString(R.string.Hiya_magic_gift_for)} ${blindOpenBigGiftJson.to_member?.name}")
        val giftNameIndex = string.indexOf(giftName.toString(), 0)
        string.setSpan(ForegroundColorSpan(ColorUtils.parseColor("#FFDC5C")), giftNameIndex, giftNameIndex + giftName.toString().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_blind_send_gift_mes).text = string

        // Visible for 2000 ms after the 400 ms fade-in starts, then faded out over 400 ms by
        // BlindOpenBigGiftRunnable.
        postDelayed(BlindOpenBigGiftRunnable, 2000)
    }
    private val BlindOpenBigGiftRunnable = Runnable {
        animOutAlpha =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_blind_open_gift), "alpha", 1f, 0f)
        animOutAlpha?.setDuration(400)
        animOutAlpha?.start()
        animOutAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnd = true
                findViewById<ConstraintLayout>(R.id.cl_blind_open_gift).visibility = View.GONE
            }
        })
    }
    /**
     * Fills the lucky gift view through setData and slides it in from the end side over 400 ms
     * (from +screen width for LTR, -screen width for RTL); animLuckRunnable slides it out 4000 ms
     * later.
     */
    private fun animLucklyGift(luckGiftJson: LuckGiftJson) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        isEnd = false
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen).visibility = View.VISIBLE
        findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen).setData(luckGiftJson)
        animTranslationX = if (HiyaBase.isRtl()) {
            ObjectAnimator.ofFloat(findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen), "translationX", -UIUtils.getScreenWidth().toFloat(), 0f)
        } else {
            ObjectAnimator.ofFloat(findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen), "translationX", UIUtils.getScreenWidth().toFloat(), 0f)
        }
        animTranslationX?.setDuration(400)
        animTranslationX?.start()
        postDelayed(animLuckRunnable, 4000)
    }
    //通用大屏推送
    private fun animFinalGeneral(generalPushJson: GeneralPushJson) {
        // Like animBlindOpenBigGift, this skips the ll_content check before filling the general
        // push section.
        isEnd = false
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.cl_final_turntable_view).visibility = View.VISIBLE
        // Tap opens jump_scheme and then logs a "banner_room" "enter" event with the user id, the
        // room_id query value parsed from that scheme, and data.from and data.level.
        findViewById<ConstraintLayout>(R.id.cl_final_turntable_view).setOnClickListener {
            HiyaBase.openActivityByUrl(context, generalPushJson.jump_scheme, "room_floating_message")

            val roomId = SchemeURIWrapper.getLong(Uri.parse(generalPushJson.jump_scheme), "room_id")
            val map = HashMap<String, Any?>()
            map.put("mid", HiyaBase.getId())
            map.put("room_id", roomId)
            map.put("from", generalPushJson.data?.from)
            map.put("level", generalPushJson.data?.level)
            liveEvent(context, "banner_room", "enter",map)
        }
        // Ribbon background PAG from ribbon_bg, loaded through loadPagView.
        loadPagView(findViewById(R.id.pag_general_bg), generalPushJson.ribbon_bg)
        // One avatar uses the single-header container, two use the paired one; any other size, a
        // null list included, leaves both containers as the last banner set them. Each avatar's
        // PAG ring shows only when isNNNEmpty holds for the matching avatar_bg_list entry.
        when (generalPushJson.avatar_list?.size) {
            1 -> {
                findViewById<FrameLayout>(R.id.fl_one_header_container).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_two_header_container).visibility = View.GONE
                findViewById<AvatarView>(R.id.av_one).setAvatar(generalPushJson.avatar_list!!.get(0))
                if (generalPushJson.avatar_bg_list?.get(0).isNNNEmpty()) {
                    loadPagView(findViewById(R.id.pag_one_ani), generalPushJson.avatar_bg_list?.get(0))
                    findViewById<MyPAGView>(R.id.pag_one_ani).visibility = View.VISIBLE
                } else {
                    findViewById<MyPAGView>(R.id.pag_one_ani).visibility = View.GONE
                }
            }
            2 -> {
                findViewById<FrameLayout>(R.id.fl_one_header_container).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_two_header_container).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.av_left).setAvatar(generalPushJson.avatar_list!!.get(0))
                findViewById<AvatarView>(R.id.av_right).setAvatar(generalPushJson.avatar_list!!.get(1))
                if (generalPushJson.avatar_bg_list?.get(0).isNNNEmpty()) {
                    loadPagView(findViewById(R.id.pag_left), generalPushJson.avatar_bg_list?.get(0))
                    findViewById<MyPAGView>(R.id.pag_left).visibility = View.VISIBLE
                } else {
                    findViewById<MyPAGView>(R.id.pag_left).visibility = View.GONE
                }
                if (generalPushJson.avatar_bg_list?.get(1).isNNNEmpty()) {
                    loadPagView(findViewById(R.id.pag_right), generalPushJson.avatar_bg_list?.get(1))
                    findViewById<MyPAGView>(R.id.pag_right).visibility = View.VISIBLE
                } else {
                    findViewById<MyPAGView>(R.id.pag_right).visibility = View.GONE
                }
            }
        }

        // topic_mes gets a gradient when gradual_color has more than one colour, otherwise plain
        // text; a trailing space is appended either way.
        if ((generalPushJson.gradual_color?.size?:0) > 1) {
            findViewById<FakeBoldTextView>(R.id.tv_send_name).setGradientText("${generalPushJson.topic_mes} ",generalPushJson.gradual_color!!.map { ColorUtils.parseColor(it) }.toIntArray())
        }else {
            findViewById<FakeBoldTextView>(R.id.tv_send_name).text = "${generalPushJson.topic_mes} "
        }
        // Style 3 is Typeface.BOLD_ITALIC.
        findViewById<FakeBoldTextView>(R.id.tv_send_name).setTypeface(null,3)

        // center_mes is hidden when null or empty.
        if ((generalPushJson.center_mes?.length?:0) < 1) {
            findViewById<FakeBoldTextView>(R.id.tv_send_id).visibility = View.GONE
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_send_id).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_send_id).text =generalPushJson.center_mes
        }

        // detail_mes shows only when it is longer than one character; each entry of bold_list is
        // bolded at its first occurrence.
        if ((generalPushJson.detail_mes?.length?:0) > 1) {


            val string = SpannableString(generalPushJson.detail_mes)

            generalPushJson.bold_list?.forEach {it1 ->
                it1?.let { it2 ->
                    val boldIndex = generalPushJson.detail_mes?.indexOf(it2,0)?:0
                    // Skip bold words that don't occur in the text
                    if (boldIndex >= 0) {
                        string.setSpan(StyleSpan(Typeface.BOLD), boldIndex, boldIndex + it2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }
            }
            findViewById<FakeBoldTextView>(R.id.tv_send_detail_mes).text = string

            findViewById<FakeBoldTextView>(R.id.tv_send_detail_mes).visibility = View.VISIBLE
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_send_detail_mes).visibility = View.GONE
        }
        // Each optional gift-side element shows only when isNNNEmpty holds for its field. Missing
        // images and the count use INVISIBLE so they keep their space, while the nickname line
        // uses GONE.
        if (generalPushJson.gift_bg.isNNNEmpty()) {
            loadPagView(findViewById(R.id.pag_gift_bg), generalPushJson.gift_bg)
            findViewById<MyPAGView>(R.id.pag_gift_bg).visibility = View.VISIBLE
        } else {
            findViewById<MyPAGView>(R.id.pag_gift_bg).visibility = View.INVISIBLE
        }
        if (generalPushJson.gift_icon.isNNNEmpty()) {
            findViewById<ImageView>(R.id.iv_get_gift).glideLoad(generalPushJson.gift_icon)
            findViewById<ImageView>(R.id.iv_get_gift).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_get_gift).visibility = View.INVISIBLE
        }
        if (generalPushJson.gift_top_mes.isNNNEmpty()) {
            findViewById<FakeBoldTextView>(R.id.tv_nick_name).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_name).text =generalPushJson.gift_top_mes
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_nick_name).visibility = View.GONE
        }
        if (generalPushJson.gift_left_icon.isNNNEmpty()) {
            findViewById<ImageView>(R.id.iv_gift_add).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gift_add).glideLoad(generalPushJson.gift_left_icon)
        } else {
            findViewById<ImageView>(R.id.iv_gift_add).visibility = View.INVISIBLE
        }
        if (generalPushJson.gift_right_mes.isNNNEmpty()) {
            findViewById<FakeBoldTextView>(R.id.tv_gift_count).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_gift_count).text = generalPushJson.gift_right_mes
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_gift_count).visibility = View.INVISIBLE
        }
        // 200 ms fade-in; the exit runs after show_time, or after 600 ms when show_time is null,
        // and fades out over 200 ms.
        animAlphaFinal = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_final_turntable_view), "alpha", 0f, 1f)
        animAlphaFinal?.setDuration(200)
        animAlphaFinal?.start()
        postDelayed(animFinalGeneralRunnable, generalPushJson.show_time?:600L)
    }
    /**
     * Under RTL the view is mirrored by a 180° Y rotation. The path is fetched as a "pag" resource
     * and, once loaded, set as the composition and played with repeat count 0; a load error leaves
     * the view unchanged.
     */
    fun loadPagView(view: MyPAGView, path: String?) {
        if (HiyaBase.isRtl()) {
            view.rotationY = 180f
        }
        UseLoadResource.loadResourceFromUrl(path,"pag",object : SVGAUtil.OnDownloadComplete{
            override fun onComplete(url: String?) {
                view.composition = PAGFile.Load(url) as PAGComposition
                view.setRepeatCount(0)
                view.play()
            }

            override fun onError() {
            }
        })
    }

    /**
     * Entry point for new messages. Messages are dropped when ll_content is not found, when
     * RoomInstance reports isGameOpen or when HiyaConstants.IS_STOP_EFFECT is set. Nothing here
     * starts a banner; playback begins at the next checkQueue.
     */
    fun onTurnTablePush(msgJson: PushMsgJson) {
        findViewById<LinearLayout>(R.id.ll_content)?: return
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) return
        // Every non-gift message with win_cnt 0 is dropped, whatever payload it carries, so red
        // packet, rocket and other payloads need a non-zero win_cnt to be queued.
        if (msgJson.giftMsgJson == null &&msgJson.win_cnt == 0) return
        if (msgJson.giftMsgJson != null) {
            // Only gifts that are not is_all, not show_type 1 and not isMoreMember are merge
            // candidates; all other gifts are always queued as new entries.
            if (msgJson.giftMsgJson?.is_all!=true && msgJson.giftMsgJson?.show_type !=1 && msgJson.giftMsgJson?.isMoreMember!=true) {
                // A repeat of the gift on screen adds its cnt to that gift's addCnt and refreshes
                // the display: with cnt 5 shown and a repeat of 3, addCnt becomes 3 and the label
                // reads "x8".
                if (showGiftMsgJson!=null && isSameSendGift(showGiftMsgJson!!,msgJson.giftMsgJson!!)) {
                    showGiftMsgJson?.addCnt = (showGiftMsgJson?.addCnt?:0)+(msgJson.giftMsgJson?.cnt?:0)
                    updateGiftNotify(showGiftMsgJson!!)
                    return
                }
                // Otherwise the first waiting gift of the same kind absorbs the repeat into its
                // addCnt, and animGiftNotify later shows cnt plus addCnt. is_all entries are
                // skipped.
                for (json in msgList) {
                    if (json.giftMsgJson == null || json.giftMsgJson?.is_all==true)continue
                    if (isSameSendGift(msgJson.giftMsgJson!!,json.giftMsgJson!!)) {
                        json.giftMsgJson?.addCnt = (json.giftMsgJson?.addCnt?:0)+(msgJson.giftMsgJson?.cnt?:0)
                        return
                    }
                }
            }
            // After insertion the list is rebuilt with gift entries at the head and others at the
            // tail, each group keeping its order. From head to tail, [W2, G1, W1] plus gift G2
            // becomes [G2, G1, W2, W1], so checkQueue plays W1, W2, G1, G2.
            msgList.addFirst(msgJson)
            var list = LinkedList<PushMsgJson>()
            for (json in msgList) {
                if (json.giftMsgJson!=null)list.add(json)
            }
            for (json in msgList) {
                if (json.giftMsgJson==null)list.add(json)
            }
            msgList.clear()
            msgList.addAll(list)
        } else {
            // Rocket pushes for the room already open are dropped; any other non-gift message is
            // queued at the head.
            if (msgJson.rocketPushJson!=null && msgJson.rocketPushJson?.room_id == RoomInstance.instance.roomId) return
            msgList.addFirst(msgJson)
        }

    }

    /**
     * True only when both messages have the same gift_id and sender id, each has exactly one
     * recipient with the same id, and neither has show_type 1.
     */
    fun isSameSendGift(giftMsgJson1: GiftMsgJson, giftMsgJson2: GiftMsgJson): Boolean {
        return (giftMsgJson1.gift_id == giftMsgJson2.gift_id
                && giftMsgJson1.member?.id == giftMsgJson2.member?.id && giftMsgJson1.to_members?.size == 1 && giftMsgJson2.to_members?.size == 1 && (giftMsgJson1.to_members?.get(0)?.id == giftMsgJson2.to_members?.get(0)?.id) && giftMsgJson1.show_type != 1 && giftMsgJson2.show_type != 1)
    }

    /**
     * Frees the slot, stops the banner exit timers, cancels the shared animators and
     * clears the merge target. msgList is not cleared, so pending messages play on the next
     * checkQueue.
     */
    fun release() {
        isEnd = true
        showGiftMsgJson = null
        removeCallbacks(animGiftOutRunnable)
        removeCallbacks(animGiftStartRunnable)
        removeCallbacks(animRedOutRunnable)
        removeCallbacks(animRocketOutRunnable)
        removeCallbacks(animUniversalRunnable)
        removeCallbacks(GiftBadgeRunnable)
        removeCallbacks(animLuckRunnable)
        removeCallbacks(animFinalGeneralRunnable)
        // Cancelling animOne while it runs fires its end listener, which posts runnable; removing
        // runnable right after clears that post, so this order keeps the slide-out from starting
        // later.
        animOne?.cancel()
        removeCallbacks(runnable)
        // Cancelling a running animThree fires its end listener, which hides ll_content and sets
        // isEnd.
        animThree?.cancel()
        // Cancelling running out-animators also runs their end listeners, which hide the lucky
        // gift and general push sections.
        animOutTranslationX?.cancel()
        animOutAlphaFinal?.cancel()
        // These four sections are hidden directly, because their exit timers were removed above
        // and would otherwise never hide them.
        findViewById<FrameLayout>(R.id.ll_universal)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.csl_gift_badge)?.visibility = View.GONE
        findViewById<LiveLuckyGiftFloatingScreenView>(R.id.view_lucky_gift_floating_screen)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_final_turntable_view)?.visibility = View.GONE
        updateTvCountGiftAnimator.cancel()
        animAlpha?.cancel()
        // Cancelling a running fade-out here also runs its end listener, hiding whichever section
        // was fading.
        animOutAlpha?.cancel()
        animGiftScaleX?.cancel()
        animGiftScaleY?.cancel()
    }

    /**
     * Slide-in animator for the lucky gift view, replaced on each animLucklyGift call.
     */
    var animTranslationX: ObjectAnimator? = null
}
