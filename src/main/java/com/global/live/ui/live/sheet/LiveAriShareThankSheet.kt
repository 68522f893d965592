/*
 * Shows an emoji image at a given screen point and closes itself after a short countdown. The init
 * block turns null coordinates into 0 and clamps them into fixed screen bounds. It then converts
 * them into left and top margins of the dialog's root layout. The sheet cannot be cancelled by the
 * user or the back key, so the inner Timer is what removes it.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.ext.glideLoad
import com.global.base.json.live.EmojiJson
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class LiveAriShareThankSheet(val activity: Activity, var xLocation:Int?, var yLocation:Int?, val emojiJson: EmojiJson?) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int? = R.layout.sheet_ari_share_thank

    /**
     * With a start of 5 and one tick at once followed by one each second, the count reaches 0 on
     * the fifth run. That dismisses the sheet about 4 seconds after it is created.
     */
    val timer = Timer(5)
    val leftMin = UIUtils.dpToPx(77f) / 2
    val rightMax = UIUtils.getScreenWidth() - UIUtils.dpToPx(77f) / 2
    val topMin = UIUtils.dpToPx(25f)
    val bottomMax = UIUtils.getScreenHeight()

    init {
        setCancelable(false)
        setInterceptTouchEvent(false)
        setInterceptKeycodeBack(false)
        findViewById<ImageView>(R.id.iv_emoji).glideLoad(emojiJson?.url)
        if (xLocation == null) xLocation = 0
        if (yLocation == null) yLocation = 0
        // x is kept in the range from leftMin to rightMax. For example, x = 0 becomes leftMin and
        // gives a left margin of 0.
        if (xLocation!! < leftMin) xLocation = leftMin
        if (xLocation!! > rightMax) xLocation = rightMax
        if (yLocation!! < topMin) yLocation = topMin
        if (yLocation!! > bottomMax) yLocation = bottomMax
        val lp = findViewById<ConstraintLayout>(R.id.layout_sheet_dialog).layoutParams as FrameLayout.LayoutParams
        // The left margin is x minus leftMin, and the top margin is y minus topMin, so a point at
        // the clamped minimum puts the layout at the container edge.
        lp.leftMargin = xLocation!! - leftMin
        val lp1 = findViewById<ConstraintLayout>(R.id.layout_sheet_dialog).layoutParams as FrameLayout.LayoutParams
        lp1.topMargin = yLocation!! - topMin
        postDelayed(timer, 0)

    }

    inner class Timer(var time: Int) : Runnable {
        override fun run() {
            // The count is lowered before the check, so a start value of n gives n runs in all.
            time--
            if (time > 0) {
                postDelayed(this, 1000)
            } else {
                removeCallbacks(this)
                dismiss()
            }
        }
    }
}
