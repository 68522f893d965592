/*
 * Shows a non-cancelable center sheet listing exactly three first-charge gifts. When the claim
 * button is tapped, it flies each gift card to the live room's gift icon. Construction fills the
 * icons and labels, resets the gift container's transforms and wires the button. It also records
 * the gift icon's screen position and size in locationMore, endLen and endHei. A tap starts 400ms
 * move, shrink and fade animators on the three cards and hides the button, dim layer and labels.
 * When the third card's horizontal move ends, the sheet dismisses and posts a ClickUserGiftEvent
 * with the host's member id, or 0 when there is none.
 */
package com.global.live.ui.live.sheet

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat

import com.global.base.json.live.GiftInfoJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

import org.greenrobot.eventbus.EventBus

class FirstChargeGiftSheet(
    val activity: Activity,
    val giftList: java.util.ArrayList<GiftInfoJson>?
) : BaseCenterSheet(activity) {

    /**
     * Screen x,y of the room's gift icon, used as the flight target; it stays zero, like endLen
     * and endHei, unless the activity is a LiveRoomActivity with a gift icon.
     */
    val locationMore = IntArray(2)
    var endLen = 0
    var endHei = 0

    /**
     * In this class the only dismiss call is in the claim animation's end callback.
     */
    init {
        setCancelable(false)
        setData()
        setGift()
        setclick()
        getLocation()

    }

    override fun getLayoutResId(): Int = R.layout.sheet_first_charge_gift

    /**
     * Fills the cards only when the list holds exactly three gifts; any other size, or null,
     * leaves the layout's own content. Each label is "name tag", e.g. "Rose x3".
     */
    fun setData() {
        giftList?.takeIf {
            it.size==3
        }?.let {
            findViewById<WebImageView>(R.id.wiv_gift1).setImageURI(it[0].icon)
            findViewById<FakeBoldTextView>(R.id.tv_gift1).text = "${it[0]?.name} ${it[0].tag}"
            findViewById<WebImageView>(R.id.wiv_gift2).setImageURI(it[1].icon)
            findViewById<FakeBoldTextView>(R.id.tv_gift2).text = "${it[1]?.name} ${it[1].tag}"
            findViewById<WebImageView>(R.id.wiv_gift3).setImageURI(it[2].icon)
            findViewById<FakeBoldTextView>(R.id.tv_gift3).text = "${it[2]?.name} ${it[2].tag}"
            setTextView(findViewById(R.id.tv_gift1),0)
            setTextView(findViewById(R.id.tv_gift2),1)
            setTextView(findViewById(R.id.tv_gift3),2)
        }
    }
    /**
     * Styles the tag part of a label written by setData, at 20dp and yellow. The offsets come from
     * rebuilding the same strings: for "Rose x3", start is the length of "Rose " = 5 and end is
     * the length of "Rose x3" = 7. Call it only after setData's size check has passed.
     */
    fun setTextView(view:TextView,num:Int){
        val s = view.text
        val builder = SpannableStringBuilder(s)
        val sizeSpan = AbsoluteSizeSpan(UIUtils.dpToPx(20f))
        val start = "${giftList!![num].name} ".length
        val end = "${giftList[num].name} ${giftList[num].tag}".length
        builder.setSpan(sizeSpan,start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val color = ForegroundColorSpan(ColorUtils.parseColor("#FFEB3A"))
        builder.setSpan(color,start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        view.text = builder
    }
    /**
     * Puts the gift container at zero translation and unit scale before any animation runs.
     */
    fun setGift(){
        findViewById<ConstraintLayout>(R.id.ll_all_gift).translationX= 0f
        findViewById<ConstraintLayout>(R.id.ll_all_gift).translationY= 0f
        findViewById<ConstraintLayout>(R.id.ll_all_gift).scaleX= 1f
        findViewById<ConstraintLayout>(R.id.ll_all_gift).scaleY= 1f

    }
    /**
     * Reads the target once, at construction, from the live content view's gift icon.
     */
    fun getLocation(){
        if (activity is LiveRoomActivity){
            val liveContentView = activity.live_content
            liveContentView?.let {
                it.ivGift?.getLocationOnScreen(locationMore)
                endLen = it.ivGift?.width ?: 0
                endHei = it.ivGift?.height ?: 0
            }
        }
    }
    /**
     * The button hides itself in the same tap, so the three cards normally animate only once.
     */
    fun setclick(){
        findViewById<FilletTextView>(R.id.get_botton).setOnClickListener {
            startMyAnimation(findViewById(R.id.ll_gift1))
            startMyAnimation(findViewById(R.id.ll_gift2))
            startMyAnimation(findViewById(R.id.ll_gift3))
            findViewById<FilletTextView>(R.id.get_botton).visibility = View.GONE
            findViewById<View>(R.id.dim_view).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_gift1).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_gift2).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_gift3).visibility = View.GONE

        }
    }

    // Moves, shrinks and fades the gift view toward the room's gift button
    private fun startMyAnimation(view: View) {
        // X target moves the card's center onto the icon's center. For example, an icon at x=900
        // with width 60 has its center at 930; a card at x=100 with width 200 has its center at
        // 200; the shift is 730.
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val translationX = ObjectAnimator.ofFloat(
            view, "translationX", 0f,
            (locationMore[0] + endLen/2 - (loc[0]+view.getWidth()/2)).toFloat()
        )
        translationX.duration = 400
        translationX.start()
        // Added after start() but before the 400ms run ends, so the end callback still fires. It
        // acts once per click, only for the third gift view.
        translationX.addListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (view.id != R.id.ll_gift3) return
                dismiss(false, null)
                EventBus.getDefault().post(
                    ClickUserGiftEvent(RoomInstance.getInstance().host?.member?.id ?: 0L,"live_danmaku_remind_new")
                )
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        // Same centering on Y, minus 30dp, so the card's center ends 30dp above the icon's center.
        val translationY = ObjectAnimator.ofFloat(
            view, "translationY", 0f,
            (locationMore[1] + endHei/2 - (loc[1]+view.getHeight()/2+ UIUtils.dpToPx(30f))).toFloat()
        )
        translationY.duration = 400
        translationY.start()
        val scaleX = ObjectAnimator.ofFloat(
            view, "scaleX", 1f,
            0.4f
        )
        scaleX.duration = 400
        // Both scale axes use the same curve, so the card shrinks evenly to 40% in step with the
        // move.
        scaleX.interpolator = PathInterpolatorCompat.create(1f,1f,0.67f,1f)
        scaleX.start()
        val scaleY = ObjectAnimator.ofFloat(
            view, "scaleY", 1f,
            0.4f
        )
        scaleY.duration = 400
        scaleY.interpolator = PathInterpolatorCompat.create(1f,1f,0.67f,1f)
        scaleY.start()

        // Alpha goes from 1 to 0.7 over 330ms, then from 0.7 to 0 over 70ms. The 400ms total
        // matches the move and scale.
        val aph1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.7f).setDuration(330)
        val aph2 = ObjectAnimator.ofFloat(view, "alpha", 0.7f, 0f).setDuration(70)
        val set = AnimatorSet()
        set.playSequentially(aph1,aph2)



        set.start()
    }

}
