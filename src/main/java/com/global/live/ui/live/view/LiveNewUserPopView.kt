/*
 * Shows a timed pop-up bubble above a user's mic seat with a message whose nickname is
 * highlighted. setData looks up the user's mic index in RoomInstance and that seat's on-screen
 * position in RoomViewInstance.micLocation, then moves the bubble, its arrow and the content block
 * to that spot by translation. The view starts hidden, and each setData call either hides it or
 * shows it and schedules its own hiding ten seconds later.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.bean.UserLocation

class LiveNewUserPopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Pixel sizes converted once from dp. They are the bubble width and height, the screen-edge
     * margin, how far the bubble sits left of the seat, the arrow size and the gap above the seat.
     */
    val dpWidth = UIUtils.dpToPx(191f)
    val dpHeight = UIUtils.dpToPx(52f)
    val dpPadding = UIUtils.dpToPx(12f)
    val dpOffset = UIUtils.dpToPx(44f)
    val dpArrow = UIUtils.dpToPx(15f)
    val dp10 = UIUtils.dpToPx(10f)

    init {
        inflate(context, R.layout.view_live_new_user_pop, this)
        // Stays hidden until setData finds a seat position for the user.
        visibility = View.GONE
    }

    fun setData(mid: Long, width: Int, height: Int, msg: String, nick: String) {
        // A result of -1 means the user holds no mic, so no position is looked up and the pop-up
        // stays hidden.
        val micIndex = RoomInstance.getInstance().getMicIndex(mid)
        val location: UserLocation? =
            if (micIndex == -1) null else RoomViewInstance.getInstance().micLocation[micIndex]
        if (location == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // If the bubble would pass the right screen edge, it is pinned to the right margin
        // instead. At density 1 with a 360px screen and x=200, 200+191+12=403 > 360, so
        // translationX = 360-191-12 = 157.
        if (location.x + dpWidth + dpPadding > UIUtils.getScreenWidth()) {
            if (HiyaBase.isRtl()) {
                findViewById<LinearLayout>(R.id.ll_new_user_pop).translationX = (UIUtils.getScreenWidth()-dpWidth-dpPadding).toFloat()
            } else {
                findViewById<LinearLayout>(R.id.ll_new_user_pop).translationX =
                    (UIUtils.getScreenWidth() - dpWidth -dpPadding).toFloat()
            }
        } else {
            if (HiyaBase.isRtl()) {
                // Otherwise the bubble starts dpOffset left of the seat, unless that would leave
                // less than the margin. At density 1, x=50 gives 50-44-12 = -6, so translationX
                // falls back to 12.
                if (location.x.toFloat() - dpOffset - dpPadding > 0) {
                    findViewById<LinearLayout>(R.id.ll_new_user_pop).translationX =
                        location.x.toFloat() - dpOffset
                } else {
                    findViewById<LinearLayout>(R.id.ll_new_user_pop).translationX =
                        dpPadding.toFloat()
                }
            } else {
                if (location.x.toFloat() - dpOffset - dpPadding > 0) {
                    findViewById<LinearLayout>(R.id.ll_new_user_pop).translationX =
                        location.x.toFloat() - dpOffset
                } else {
                    findViewById<LinearLayout>(R.id.ll_new_user_pop).translationX =
                        dpPadding.toFloat()
                }
            }
        }
        // The arrow follows the seat's x on its own, shifted left by half of dpArrow. It therefore
        // still points at the seat when the bubble was clamped to an edge.
        if (HiyaBase.isRtl()) {
            findViewById<ImageView>(R.id.iv_arrow_pop).translationX =
                (location.x - dpArrow / 2).toFloat();
        } else {
            findViewById<ImageView>(R.id.iv_arrow_pop).translationX =
                (location.x - dpArrow / 2).toFloat();
        }
        // Lifts the content above the seat. With y=300, height=60 and density 1, the result is
        // 300-30-52-10 = 208.
        findViewById<LinearLayout>(R.id.ll_new_user_content).translationY =
            (location.y - height / 2 - dpHeight - dp10).toFloat()
        val string = SpannableString(msg)
        // Only the first occurrence of nick is colored. If msg does not contain it, the text shows
        // plain.
        val nickIndex = msg.indexOf(nick)

        if (nickIndex != -1) {
            string.setSpan(
                ColorSpan(resources.getColor(R.color.CC_28)),
                nickIndex,
                nickIndex + nick.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        findViewById<TextView>(R.id.tv_pop_msg).text = string
        // Hides the pop-up after 10 seconds, whatever was shown.
        postDelayed({
            visibility = View.GONE
        }, 10000)

    }

    /**
     * Used only for its drawing: it paints the span in the given color with no underline, and its
     * click does nothing.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {

        override fun onClick(widget: View) {

        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }

    }
}
