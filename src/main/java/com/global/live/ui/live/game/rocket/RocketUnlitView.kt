/*
 * Renders one rocket level page: a progress bar filled from the item's rate, up to six prize slots
 * and a send-gift button. setData first resets the background of every prize slot. It then fills
 * the slots in order from prize_list, so only the first six prizes show. Tapping send-gift posts a
 * ClickUserGiftEvent and then calls disClick.
 */
package com.global.live.ui.live.game.rocket

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.json.live.RocketJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.widget.fillet.RatioLayout
import org.greenrobot.eventbus.EventBus

class RocketUnlitView : RatioLayout, View.OnClickListener {

    var disClick: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The layout is inflated into this view itself, so the findViewById calls below search that
     * content.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_rocket_unlit, this)
        findViewById<LinearLayout>(R.id.ll_send_gift).setOnClickListener(this)
    }

    fun setData(rocketJson: RocketJson?) {
        // Backgrounds are reset on every call: slot 1 uses bg1, slot 2 uses bg3, and slots 3 to 6
        // use bg2.
        findViewById<RocketPrizeView>(R.id.rocketPrizeView1).setImageResource(R.drawable.ic_rocket_prize_bg1)
        findViewById<RocketPrizeView>(R.id.rocketPrizeView2).setImageResource(R.drawable.ic_rocket_prize_bg3)
        findViewById<RocketPrizeView>(R.id.rocketPrizeView3).setImageResource(R.drawable.ic_rocket_prize_bg2)
        findViewById<RocketPrizeView>(R.id.rocketPrizeView4).setImageResource(R.drawable.ic_rocket_prize_bg2)
        findViewById<RocketPrizeView>(R.id.rocketPrizeView5).setImageResource(R.drawable.ic_rocket_prize_bg2)
        findViewById<RocketPrizeView>(R.id.rocketPrizeView6).setImageResource(R.drawable.ic_rocket_prize_bg2)
        // The highlight width is 339/375 of the screen width less 8dp. On a 1080px screen at
        // density 3 that is 976 minus 24, which gives 952 pixels. The frame's width share is rate
        // times 0.00883, so a rate of 100 gives 0.883 and a null rate gives 0.
        findViewById<ImageView>(R.id.iv_progress_hl).layoutParams.width =
            (UIUtils.getScreenWidth() * 339 / 375f - UIUtils.dpToPxF(8f)).toInt()
        (findViewById<FrameLayout>(R.id.fl_progress_hl).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
            (rocketJson?.rate ?: 0L) * 0.00883f
        // A null item, or a null or empty prize_list, leaves every slot with only its reset
        // background.
        if (rocketJson != null && rocketJson.prize_list?.isNotEmpty() == true) {
            findViewById<RocketPrizeView>(R.id.rocketPrizeView1).setData(rocketJson.prize_list!![0])
            // Each later slot is filled only when the list is long enough. For example, a list of
            // 3 fills slots 1 to 3.
            if ((rocketJson.prize_list?.size)!! > 1) {
                findViewById<RocketPrizeView>(R.id.rocketPrizeView2).setData(rocketJson.prize_list!![1])
            }
            if ((rocketJson.prize_list?.size)!! > 2) {
                findViewById<RocketPrizeView>(R.id.rocketPrizeView3).setData(rocketJson.prize_list!![2])
            }
            if ((rocketJson.prize_list?.size)!! > 3) {
                findViewById<RocketPrizeView>(R.id.rocketPrizeView4).setData(rocketJson.prize_list!![3])
            }
            if ((rocketJson.prize_list?.size)!! > 4) {
                findViewById<RocketPrizeView>(R.id.rocketPrizeView5).setData(rocketJson.prize_list!![4])
            }
            if ((rocketJson.prize_list?.size)!! > 5) {
                findViewById<RocketPrizeView>(R.id.rocketPrizeView6).setData(rocketJson.prize_list!![5])
            }
        }
    }

    override fun onClick(v: View?) {
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == findViewById<LinearLayout>(R.id.ll_send_gift)) {
            // The event is posted before disClick runs, so it still goes out when disClick closes
            // the sheet.
            EventBus.getDefault().post(ClickUserGiftEvent(0L, "rocket"))
            disClick?.let {
                it.invoke()
            }
        }
    }
}
