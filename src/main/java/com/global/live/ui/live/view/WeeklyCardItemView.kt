/*
 * Shows one day of a weekly sign-in card, with its day label, coin count and one of three
 * backgrounds: received, missed or today. setChipData chooses the background from the sign-in
 * state and stores the data. setIsToday reads that data, so it must be called afterwards. For
 * today's unclaimed card it shows the highlighted background and spins the light image.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.global.base.json.live.WeekCardJson
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import kotlinx.android.synthetic.main.item_weekly_card.view.*

class WeeklyCardItemView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    var data: WeekCardJson? = null
    var parentSheet: FrameLayout? = null
    var payresult: (() -> Unit)? = null
    var rotateAnimation: RotateAnimation? = null

    private val roomLiveApi by lazy { RoomLiveApi() }

    init {
        inflate(context, R.layout.item_weekly_card, this)
    }

    fun setChipData(weekCardJson: WeekCardJson) {

        // Values other than 1 and 2 leave the background visibility as it was inflated.
        when (weekCardJson.is_sign_in()) {
            1 -> setIsRecevie()
            2 -> setIsNoRecevie()
        }

        tv_day.text = resources.getString(R.string.Weekly_day, "${weekCardJson.day}")
        tv_chip_num.text = "×${weekCardJson.coins}"
        // Stored last; setIsToday relies on it to skip days that are already signed in.
        data = weekCardJson
    }

    fun setIsToday(isToday: Boolean, layout: FrameLayout, closeClick: () -> Unit) {
        // A signed-in day keeps its received look even when it is today, and parentSheet is then
        // not stored.
        if (data?.is_sign_in() == 1) return
        if (isToday) {
            iv_cur_bg.isVisible = true
            iv_light.isVisible = true
            iv_lose_bg.isVisible = false
            iv_get_bg.isVisible = false
            setmAnimation()
        }
        this.parentSheet = layout
    }

    fun setIsNoRecevie() {
        iv_lose_bg.isVisible = true
        iv_get_bg.isVisible = false
        iv_cur_bg.isVisible = false
        iv_light.isVisible = false
    }

    fun setIsRecevie() {
        iv_lose_bg.isVisible = false
        iv_get_bg.isVisible = true
        iv_cur_bg.isVisible = false
        iv_light.isVisible = false
        iv_light.clearAnimation()
        // This empty listener replaces any earlier click handler on the today background, so taps
        // on it do nothing.
        iv_cur_bg.setOnClickListener { }
    }

    fun setmAnimation() {
        // Turns one full circle around its centre every 3000 ms and restarts from 0° each time,
        // without end.
        rotateAnimation =
            RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 3000
            }
        rotateAnimation?.repeatCount = RotateAnimation.INFINITE
        rotateAnimation?.repeatMode = RotateAnimation.RESTART
        iv_light.animation = rotateAnimation
        iv_light.startAnimation(rotateAnimation)
    }
}
