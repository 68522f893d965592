/*
 * Shows one lucky-gift message as a banner that slides in, holds, fades out and then reports that
 * it is free again. setData fills in the sender, gift, level artwork and rate text, and picks the
 * hold time from the lucky level. It then posts animIn, which slides the view from off its left
 * edge past a 10dp overshoot and back to 0. When the slide ends, animOutRunnable is scheduled
 * after timeDuration, and animOut fades the view. When the fade ends, the view is hidden, alpha is
 * reset and onAnimEnd receives the message. Level 4 also lays a half-screen overlay over the
 * parent.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.animation.PathInterpolatorCompat

import com.global.base.ext.glideLoad
import com.global.base.json.live.GiftMsgJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent

import kotlinx.android.synthetic.main.view_gift_msg_lucky_gift_item.view.*

import org.greenrobot.eventbus.EventBus
import org.libpag.PAGFile
import org.libpag.PAGView

import kotlin.math.max

class LiveLuckyGiftItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * The first slide-in leg runs from -width to +10dp. animInTranXSecond then settles the view
     * from +10dp back to 0.
     */
    var animInTranX: ObjectAnimator? = null
    var animInTranXSecond: ObjectAnimator? = null
    /**
     * This field is replaced each time initAnimOut runs, so release cancels only the set built
     * most recently.
     */
    var animSetOut: AnimatorSet = AnimatorSet()

    var msgJson: GiftMsgJson? = null
    /**
     * Set to false in setData and back to true only after the fade-out finishes, so a caller can
     * tell whether the view is busy.
     */
    var isAnimDone = true
    var onAnimEnd: ((msg: GiftMsgJson?) -> Unit)? = null
    /**
     * Fires when the fade starts, unlike onAnimEnd, which fires after it ends.
     */
    var startAnimEnd: (() -> Unit)? = null

    //是否在队列中
    var isNeedQueue: Boolean = false

    //是否在做 animOut 动画
    var isInAnimOut: Boolean = false

    /**
     * 动画是否已初始化
     */
    var isInit = false

    /**
     * setData changes this for levels 1 to 4 only. Any other level keeps the last value: a level 3
     * message sets 3000, and a following level 0 message still holds for 3000.
     */
    var defaultTimeDuration = 2000

    /**
     * 一条消息需要显示的时长
     */
    var timeDuration = defaultTimeDuration

    /**
     * Works only when the parent is a FrameLayout and otherwise does nothing. The overlay plays
     * once, removes itself when its PAG ends, and shows numTimes for a moment after 1250ms.
     */
    private fun addHalfAnimation(parentContainer: ViewGroup, numTimes: Long?){
        if (parentContainer is FrameLayout){
            val halfScreenAnimView = LayoutInflater.from(context).inflate(
                R.layout.lucky_gify_half_anim_view, parentContainer, false
            )
            val pagView: PAGView = halfScreenAnimView.findViewById(R.id.pag_view)
            pagView.setComposition(
                PAGFile.Load(
                    context.assets, "anim/anim_lucky_gift_half_screen.pag"
                )
            )
            pagView.setRepeatCount(1)
            pagView.play()

            pagView.addListener(object : PAGView.PAGViewListener{
                override fun onAnimationEnd(p0: PAGView?) {
                    parentContainer.removeView(halfScreenAnimView)
                }


                override fun onAnimationStart(p0: PAGView?) {

                }

                override fun onAnimationCancel(p0: PAGView?) {

                }

                override fun onAnimationRepeat(p0: PAGView?) {

                }

                override fun onAnimationUpdate(p0: PAGView?) {

                }
            })

            val tvText: TextView = halfScreenAnimView.findViewById(R.id.tv_text)
            parentContainer.postDelayed({
                // Places the text at 161/375 of the overlay width. On an overlay 375dp wide, that
                // puts its top at 161dp. The width is read after the delay, once layout has sized
                // the overlay.
                val top = (halfScreenAnimView.width.toFloat() / UIUtils.dpToPx(375F) * UIUtils.dpToPx(161F)).toInt()
                (tvText.layoutParams as? FrameLayout.LayoutParams)?.let { lp ->
                    lp.topMargin = top
                }
                tvText.visibility = View.VISIBLE
                // A null numTimes is shown as the text "null".
                tvText.text = numTimes.toString()

                tvText.postDelayed({
                    // The text starts fading 100ms after it appears and is gone 250ms later.
                    tvText.animate().alpha(0F).setDuration(250).start()
                }, 100)

            }, 1250)

            parentContainer.addView(halfScreenAnimView)
        }
    }

    /**
     * 不同 level 有不同的背景图
     */
    var luckyBannerBg = arrayListOf(
        R.drawable.ic_gift_left_bg,
        R.drawable.ic_lucky_gift_bg_level_1,
        R.drawable.ic_lucky_gift_bg_level_2,
        R.drawable.ic_lucky_gift_bg_level_3,
        R.drawable.ic_lucky_gift_bg_level_4
    )
    //不同 level 有不同的 icon
    var luckyBannerIcon = arrayListOf(
        0,
        R.drawable.ic_lucky_gift_level_icon_1,
        R.drawable.ic_lucky_gift_level_icon_2
    )

    init {
        inflate(context, R.layout.view_gift_msg_lucky_gift_item, this)
        // Stays invisible until animIn runs, so an unused banner takes space but shows nothing.
        visibility = INVISIBLE
        avatar_view_from.setOnClickListener(this)
        tv_nick_from.setOnClickListener(this)
        if (Language2Util.isRtl()) {
            // Mirrors the background for right-to-left layouts.
            iv_bg.rotationY = 180f
        }
        iv_bg.setOnClickListener {
            // Falls back to 0 for the host or gift id when either is missing.
            EventBus.getDefault().post(
                ClickUserGiftEvent(
                    RoomInstance.getInstance().host?.member?.id ?: 0L,
                    "live_giftsend_notice",
                    msgJson?.gift_id ?: 0L
                )
            )
        }
    }

    /**
     * @param giftMsgJson
     * @param parentContainer
     * @param queue 是否在队列中
     */
    fun setData(giftMsgJson: GiftMsgJson, parentContainer: ViewGroup, queue: Boolean = false) {
        // Any running fade-out is not stopped here. Only the pending fade is cancelled, later in
        // the posted block.
        this.isNeedQueue = queue
        try {
            isAnimDone = false
            msgJson = giftMsgJson
            avatar_view_from.setAvatar(giftMsgJson.member)
            tv_nick_from.text = giftMsgJson.member?.name
            iv_send_gift.glideLoad(giftMsgJson.thumbUrl)
            avatar_view_from.setOnClickListener {
                EventBus.getDefault().post(
                    ClickUserEvent(giftMsgJson.member?.id ?: 0L, "present")
                )
            }
            // A null level counts as 0, which selects the plain background and no icon.
            val luckyLevel = (giftMsgJson.lucky_level ?: 0L).toInt()

            // Queued level 1 and 2 messages hold for 1000ms instead of 2000, so a backlog drains
            // faster. Levels 3 and 4 hold for 3000 either way.
            if (isNeedQueue){
                when(luckyLevel){
                    1, 2->{
                        defaultTimeDuration = 1000
                    }
                    3, 4->{
                        defaultTimeDuration = 3000
                    }
                    else ->{

                    }
                }
            }else{
                when(luckyLevel){
                    1, 2->{
                        defaultTimeDuration = 2000
                    }
                    3, 4->{
                        defaultTimeDuration = 3000
                    }
                    else ->{

                    }
                }
            }


            // Levels above 4 skip this, so a reused view keeps the previous background.
            if (luckyLevel in 0 until luckyBannerBg.size) {
                iv_bg.setImageResource(luckyBannerBg[luckyLevel])
            }
            // Reset before the level 3 and 4 branch may lengthen it.
            timeDuration = defaultTimeDuration
            if (luckyLevel in 1 until luckyBannerIcon.size) {
                setTimesLayoutMargin(30F)
                iv_level_icon.visibility = View.VISIBLE
                val icon = luckyBannerIcon[luckyLevel]
                if (icon != 0) {
                    iv_level_icon.setImageResource(icon)
                }
            } else {
                iv_level_icon.visibility = View.GONE
            }
           // Levels 3 and 4 replace the static icon with a looping PAG and use a 35dp margin.
           // Level 4 also adds the half-screen overlay. For levels 0 and 5 and above, the ll_times
           // margin keeps its last value.
           if (luckyLevel in 3 until 5) {
               setTimesLayoutMargin(35F)
               pag_level_icon.visibility = View.VISIBLE
               pag_level_icon.setRepeatCount(-1)
                var path = "anim/anim_lucky_gift_level_3.pag"
               if (luckyLevel == 4){
                   path = "anim/anim_lucky_gift_level_4.pag"
                   addHalfAnimation(parentContainer, giftMsgJson.total_rate)
               }
               pag_level_icon.composition = PAGFile.Load(context.assets, path)
               // The PAG duration is divided by 1000 and then compared with the default. For
               // example, 4,000,000 becomes 4000, which beats 3000, so the hold matches the
               // animation.
               timeDuration = max(pag_level_icon.composition.duration().toInt() / 1000, defaultTimeDuration)
                pag_level_icon.play()
            } else {
                pag_level_icon.visibility = View.GONE
            }
            tv_level.text = giftMsgJson.total_rate.toString()
            // Posting lets layout give the view a width before animIn slides from -width. Removing
            // animOutRunnable stops the previous message's pending fade, so the new message gets
            // its full hold time.
            post {
                if (!isInit) {
                    initAnimOut()
                    isInit = true
                }
                removeCallbacks(animOutRunnable)
                animIn()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTimesLayoutMargin(topMarginDP: Float) {
        (ll_times.layoutParams as? LayoutParams)?.let {
            it.topMargin = UIUtils.dpToPx(topMarginDP)
        }
    }

    /**
     * The avatar listener set in setData replaces this one. After setData, only the nickname still
     * reaches this method.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.avatar_view_from,
            R.id.tv_nick_from,
            -> {
                EventBus.getDefault()
                    .post(ClickUserEvent(msgJson?.member?.id ?: 0L, "present_little"))
            }
        }
    }

    /**
     * Each call builds new animators: a 300ms slide out to the overshoot, then a 200ms settle. The
     * hold starts only after both legs finish.
     */
    private fun animIn() {
        visibility = VISIBLE
        animInTranXSecond =
            ObjectAnimator.ofFloat(this, "translationX", UIUtils.dpToPx(10f).toFloat(), 0f).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {

                    }

                    // The hold before fading counts from the end of the slide-in and uses
                    // timeDuration.
                    override fun onAnimationEnd(p0: Animator) {
                        // The hold before fading counts from the end of the slide-in and uses
                        // timeDuration.
                        postDelayed(animOutRunnable, timeDuration.toLong())
                    }

                    override fun onAnimationCancel(p0: Animator) {

                    }

                    override fun onAnimationRepeat(p0: Animator) {

                    }
                })
                interpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f)
                duration = 200
            }

        val start = UIUtils.dpToPx(10f).toFloat()
        animInTranX = ObjectAnimator.ofFloat(this, "translationX", -width.toFloat(), start).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {

                }

                override fun onAnimationEnd(p0: Animator) {
                    animInTranXSecond?.start()
                }

                override fun onAnimationCancel(p0: Animator) {

                }

                override fun onAnimationRepeat(p0: Animator) {

                }
            })
            interpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f)
            duration = 300
        }
        animInTranX?.start()
    }

    private fun animEnd() {
        // The callback runs while isAnimDone is still false and msgJson still holds the message.
        onAnimEnd?.invoke(msgJson)
        isAnimDone = true
        msgJson = null
    }

    /**
     * Kept as a single instance so removeCallbacks can find and cancel the pending post.
     */
    private val animOutRunnable = Runnable {
        animOut()
    }

    fun animOut() {
        isInAnimOut = true
        // Rebuilt so each fade gets a fresh set and listener.
        initAnimOut()
        animSetOut.start()
        startAnimEnd?.invoke()
    }

    private fun initAnimOut() {
        animSetOut = AnimatorSet()
        val animOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = 400
        }
        animSetOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {

            }

            override fun onAnimationEnd(p0: Animator) {
                visibility = INVISIBLE
                // Restores alpha so the next animIn starts fully visible.
                alpha = 1f
                isInAnimOut = false
                animEnd()
            }

            override fun onAnimationCancel(p0: Animator) {

            }

            override fun onAnimationStart(p0: Animator) {

            }
        })
        animSetOut.interpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f)
        animSetOut.play(animOut)
    }

    fun release() {
        // The order matters. On Android, cancelling a running animator also fires its end
        // callback. Cancelling the first leg can start the second, cancelling the second posts
        // animOutRunnable, and removeCallbacks then drops it. Cancelling a running fade still runs
        // animEnd.
        animInTranX?.cancel()
        animInTranXSecond?.cancel()
        removeCallbacks(animOutRunnable)
        animSetOut.cancel()
    }
}
