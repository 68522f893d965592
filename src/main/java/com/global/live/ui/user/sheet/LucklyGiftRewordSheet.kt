/*
 * Plays a lucky-gift reward animation in a centered sheet, then fades in the winner's avatar, name
 * and rate, and closes itself. Timing rests on two posted runnables: startOtherAni fires after
 * 1600 ms to run alphaAni, and finishAni dismisses after 5000 ms; dismiss removes both.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.global.base.json.live.LuckGiftJson
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_luckly_gift_reword.view.*

class LucklyGiftRewordSheet(
        activity: Activity,
        var data: LuckGiftJson
) : BaseCenterSheet(activity), View.OnClickListener {
    // Declared before init so both runnables already exist when init posts them.
    val startOtherAni = Runnable {
        alphaAni()
    }

    val finishAni = Runnable {
        dismiss()
    }

    init {
        id = R.id.id_luckly_ani_sheet
        setCancelable(false)
        isInterceptTouchEvent = false
        tv_name.text = data.member?.name
        // Hidden as INVISIBLE rather than GONE, so the layout keeps their space until the fade-in.
        tv_name.visibility = View.INVISIBLE
        ll_rate.visibility = View.INVISIBLE
        av_member.visibility = View.INVISIBLE
        btv_rate.text = data.rate?.toString()
        av_member.setAvatar(data.member)
        pag_ani.setPath(data.path)
        pag_ani.play()
        postDelayed(startOtherAni, 1600)
        postDelayed(finishAni, 5000)
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_luckly_gift_reword

    fun alphaAni() {
        // Each view gets its own AlphaAnimation, all fading from 0 to 1 over 240 ms.
        val ani = AlphaAnimation(0f, 1f)
        ani.duration = 240
        ll_rate.visibility = View.VISIBLE
        ll_rate.startAnimation(ani)
        val ani2 = AlphaAnimation(0f, 1f)
        ani2.duration = 240
        av_member.visibility = View.VISIBLE
        av_member.startAnimation(ani2)

        val ani3 = AlphaAnimation(0f, 1f)
        ani3.duration = 240
        tv_name.visibility = View.VISIBLE
        tv_name.startAnimation(ani3)
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
        // Removing the callbacks stops a pending fade or a second dismiss; a sheet closed at 1000
        // ms never runs alphaAni.
        removeCallbacks(startOtherAni)
        removeCallbacks(finishAni)
    }

    override fun onClick(v: View?) {
    }
}
