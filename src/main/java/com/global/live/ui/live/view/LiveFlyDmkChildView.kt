/*
 * Builds one flying comment row (avatar, nickname, badges and message) and slides it across the
 * screen with a linear translationX animation. setData fills the row, measures the text and user
 * row, and derives the travel distance and duration from the screen width. The animation then
 * starts at once, so callers should set onEnd and onUpdate before calling setData. curMsgJson is
 * shared by the row click, ClickSpan and NickSpan to decide what a tap does.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.global.base.HiyaBase
import com.global.base.ext.thanZero
import com.global.base.json.live.MsgJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.event.ComboShowGiftSheetEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.event.ClickUserEvent

import kotlinx.android.synthetic.main.view_live_fly_dmk.view.*

import org.greenrobot.eventbus.EventBus

import kotlin.math.absoluteValue

/**
 * Mirrored for right-to-left layouts: start and end positions, and the gradient order for message
 * colors, flip sign or order when Language2Util.isRtl() is true.
 */
class LiveFlyDmkChildView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Off-screen start on the side text enters from: plus screen width for LTR, minus screen width
     * for RTL.
     */
    var startPos = 0f
    var endPos = 0f
    /**
     * Set to startPos + endPos minus 62dp (LTR) or plus 62dp (RTL); e.g. 1080 + (-474) - 186 = 420
     * at density 3.
     */
    var endValue = 0f
    /**
     * Starts as the drawn message width, then is raised to the user row width if that row is
     * wider.
     */
    var textWidth = 0f


    var onEnd: (() -> Unit)? = null
    var onUpdate: ((ValueAnimator) -> Unit)? = null

    val dpf58 by lazy {
        UIUtils.dpToPxF(58f)
    }

    val dpf62 by lazy {
        UIUtils.dpToPxF(62f)
    }

    val bgColors by lazy {
        intArrayOf(ColorUtils.parseColor("#6816D0"), ColorUtils.parseColor("#6816D0"))
    }

    init {
        // Lets content drawn past this layout's bounds stay visible while the row is translated.
        clipChildren = false
        inflate(context, R.layout.view_live_fly_dmk, this)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        startPos = if (Language2Util.isRtl()) {
            -UIUtils.getScreenWidth().toFloat()
        } else {
            UIUtils.getScreenWidth().toFloat()
        }
        // Same dispatch as ClickSpan: types 1 and 3 open jump_url if present, type 2 posts an
        // event to show the gift sheet, and other values do nothing.
        fl_fly.setOnClickListener {
            if (curMsgJson?.lucky_type.thanZero()) {
                // lucky_type 1、3：打开跳转链接；2：显示礼物面板
                when (curMsgJson?.lucky_type) {
                    1, 3 -> {
                        curMsgJson?.jump_url?.let {
                            HiyaBase.openActivityByUrl(context, it)
                        }
                    }
                    2 -> {
                        EventBus.getDefault()
                            .post(ComboShowGiftSheetEvent(true))
                    }
                    else -> {
                    }
                }
            }
        }
    }


    private var animOne: ObjectAnimator? = null
    override fun onDetachedFromWindow() {
        // onEnd still runs when the view is detached mid-flight, posted so it runs after the
        // detach pass.
        val running = animOne?.isStarted == true
        // Listeners are removed before cancel because cancel would otherwise fire onAnimationEnd;
        // onEnd is instead posted once below, and only if the animation had started.
        animOne?.removeAllListeners()
        animOne?.cancel()
        super.onDetachedFromWindow()
        if (running) {
            Handler(Looper.getMainLooper()).post { onEnd?.invoke() }
        }
    }

    var curMsgJson: MsgJson? = null
    fun setData(msgJson: MsgJson?) {
        curMsgJson = msgJson

        // The message's own colors are used only when it has at least two; otherwise the default
        // pair is applied.
        if ((msgJson?.color?.size ?: 0) > 1) {
            val colors = IntArray(msgJson?.color?.size ?: 0)
            msgJson?.color?.forEachIndexed { index, s ->
                colors[index] = ColorUtils.parseColor(s)
            }
            if (Language2Util.isRtl()) {
                colors.reverse()
            }
            ll_fly_dmk_content.filletViewModel.setColors(colors)
        } else {
            if (Language2Util.isRtl()) {
                bgColors.reverse()
            }
            ll_fly_dmk_content.filletViewModel.setColors(bgColors)
        }
        // The row is placed at startPos before the animator starts, so it does not flash at its
        // laid-out position.
        fl_fly.visibility = View.VISIBLE
        fl_fly.translationX = startPos
        tv_nick.setNick(
            msgJson?.member?.name,
            msgJson?.member?.live_privilege?.profile,
            R.color.live_white_70
        )




        // Lucky messages make the whole text one clickable span; @ messages make only the "@name "
        // prefix clickable, trailing space included.
        if (msgJson?.lucky_type.thanZero()) {
            val msg = Language2Util.getStrByLanguage(msgJson?.msg_map, msgJson?.msg)
            textWidth = DrawTextUtils.getTextWidth(
                tv_msg.paint as TextPaint,
                msg
            )
            val content = SpannableString(msg)
            val span = ClickSpan(resources.getColor(R.color.CB))
            try {
                content.setSpan(span, 0, msg?.length ?: 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            } catch (e: Exception) {
            }

            // A LinkMovementMethod is required for the ClickableSpan to receive taps.
            tv_msg.movementMethod =
                LinkMovementMethod()
            tv_msg.text = content

        } else {
            if (msgJson?.at_member?.name != null) {
                val text = "@${msgJson?.at_member?.name} ${msgJson?.msg}"

                val content = SpannableString(
                    text
                )
                val span = NickSpan(resources.getColor(R.color.CT_live_5), msgJson?.at_member?.id?:0L)
                content.setSpan(
                    span, 0,
                    "@${msgJson?.at_member?.name} ".length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                tv_msg.movementMethod = LinkMovementMethod()
                tv_msg.text = content
                // Width is measured on the full text, including the "@name " prefix.
                textWidth = DrawTextUtils.getTextWidth(tv_msg.paint as TextPaint, text)

            } else {
                tv_msg.text = msgJson?.msg
                textWidth = DrawTextUtils.getTextWidth(tv_msg.paint as TextPaint, msgJson?.msg)
            }
        }


        //点击用户头像，发送 ClickUserEvent
        avatar_view.setAvatar(msgJson?.member)
        avatar_view.setOnClickListener {
            EventBus.getDefault()
                .post(
                    ClickUserEvent(
                        msgJson?.member?.id ?: 0L,
                        "fly_comment"
                    )
                )
        }
        userGenderAndVipLayout.setAristocracy(msgJson?.member?.aristocracy)
        userGenderAndVipLayout.setRaXunzhangContainer(msgJson?.member?.live_privilege)
        userGenderAndVipLayout.setVipXunzhangContainer(msgJson?.member?.live_privilege)
        userGenderAndVipLayout.setWealthLevel(msgJson?.member?.wealth_level)
        userGenderAndVipLayout.updateView()
        // Pre-measuring gives ll_fly_user a valid measuredWidth before layout, so it can be
        // compared with textWidth.
        UIUtils.preMeasureView(ll_fly_user)
        tv_msg.let { view ->
            val lp = view.layoutParams
            lp.width = textWidth.toInt()
            view.layoutParams = lp
        }
        // The container is 80dp wider than the text, computed before textWidth may be raised to
        // the user row width.
        fl_fly.layoutParams.width = (textWidth + UIUtils.dpToPx(80f)).toInt()
        if (ll_fly_user.measuredWidth > textWidth) {
            textWidth = ll_fly_user.measuredWidth.toFloat()
        }
        // Moves the row fully past the far edge by its widest part plus 58dp; e.g. LTR, textWidth
        // 300, density 3: endPos = -300 - 174 = -474.
        endPos = if (Language2Util.isRtl()) textWidth + dpf58 else -textWidth - dpf58

        // Speed is a screen width per 6 seconds; e.g. 1080 px wide gives 180 px/s.
        val speed = startPos.div(6f).absoluteValue
        // A zero screen width would make speed 0, so a fixed 10 s is used instead of dividing by
        // zero.
        val duration = if (speed == 0f) {
            10000L
        } else {
            ((startPos - endPos).div(speed) * 1000).absoluteValue.toLong()
        }
        endValue = startPos + endPos + if (Language2Util.isRtl()) dpf62 else -dpf62

        animOne = ObjectAnimator.ofFloat(fl_fly,
            "translationX", startPos, endPos
        )
        animOne?.duration = duration
        animOne?.interpolator = LinearInterpolator()
        animOne?.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: android.animation.Animator) {

            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                // Fires when the animation finishes normally; a detach cancels it without this
                // call and posts onEnd instead.
                onEnd?.invoke()
            }

            override fun onAnimationStart(animation: android.animation.Animator) {
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }
        })

        // Forwards every animation frame to onUpdate.
        animOne?.addUpdateListener {updateListener->
            onUpdate?.invoke(updateListener)
        }

        animOne?.start()

    }

    inner class ClickSpan(val color:Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Reads curMsgJson at tap time, so the action follows the message most recently given
            // to setData.
            if (curMsgJson?.lucky_type.thanZero()) {
                when (curMsgJson?.lucky_type) {
                    1, 3 -> {
                        curMsgJson?.jump_url?.let {
                            HiyaBase.openActivityByUrl(context, it)
                        }
                    }
                    2 -> {
                        EventBus.getDefault()
                            .post(ComboShowGiftSheetEvent(true))
                    }
                    else->{}
                }
            }
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Drops the link underline and paints the span in its given color.
            ds.isUnderlineText = false
            ds.color = color
        }
    }
    inner class NickSpan(val color:Int, val id:Long) : ClickableSpan() {
        override fun onClick(widget: View) {
            // The ClickUserEvent source tag depends on whether the message is a fly bullet.
            if(curMsgJson?.type==LiveAction.ACTION_FLY_BULLET){
                EventBus.getDefault().post(ClickUserEvent(id,"room_at2_0"))
            }else {
                EventBus.getDefault().post(ClickUserEvent(id,"room_at2_1"))
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }
}
