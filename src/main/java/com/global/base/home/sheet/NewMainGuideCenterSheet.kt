/*
 * Centered guide dialog filled from a nullable RoomGuideJson with a title, description, button
 * text and up to two gift views. It plays a PAG background animation at once, fades the content
 * block in after 2 seconds, and dismisses itself 3 seconds after the PAG animation ends. A tap on
 * the outer frame also dismisses, gated by FastClickUtils. performDismiss cancels the fade and
 * both pending runnables so neither fires on a dismissed sheet.
 */
package com.global.base.home.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.R
import com.global.base.home.MainGuideGiftView
import com.global.base.json.live.RoomGuideJson
import com.global.base.utils.FastClickUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.pag.MyPAGView
import org.libpag.PAGView

class NewMainGuideCenterSheet(activity: Activity, json: RoomGuideJson?) : BaseCenterSheet(activity), View.OnClickListener {

    var animAlpha: ObjectAnimator? = null

    val showContentRunnable = Runnable {
        findViewById<ConstraintLayout>(R.id.cl_content).visibility = View.VISIBLE
        animAlpha?.start()
    }

    val closeRunnable = Runnable {
        dismiss()
    }

    init {
        findViewById<FrameLayout>(R.id.layout_sheet_dialog).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_guide_title).text = json?.title ?: ""
        findViewById<FakeBoldTextView>(R.id.tv_guide_content).text = json?.desc ?: ""
        findViewById<FakeBoldTextView>(R.id.tv_button).text = json?.button_text
        // The animator is only created here; showContentRunnable makes the block visible and then
        // runs this 200 ms alpha 0 to 1 fade.
        animAlpha = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_content), "alpha", 0f, 1f)
        animAlpha?.duration = 200
        postDelayed(showContentRunnable, 2000L)
        findViewById<MyPAGView>(R.id.pag_bg).play()
        findViewById<MyPAGView>(R.id.pag_bg).addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(pagView: PAGView?) {}
            override fun onAnimationEnd(pagView: PAGView?) {
                // Auto-close depends on this end callback, and the 3 seconds count from the end of
                // the animation, not from when the sheet was shown.
                postDelayed(closeRunnable, 3000L)
            }

            override fun onAnimationCancel(pagView: PAGView?) {}
            override fun onAnimationRepeat(pagView: PAGView?) {}
            override fun onAnimationUpdate(pagView: PAGView?) {}
        })
        val list = json?.new_gift?.list
        // The first gift goes to view 1, and the second to view 2 only if it exists; extra entries
        // are ignored, and a null or empty list leaves both views unset.
        if (list?.isNotEmpty() == true) {
            findViewById<MainGuideGiftView>(R.id.mainGuideGiftView1).setData(list[0])
            if (list.size > 1) {
                findViewById<MainGuideGiftView>(R.id.mainGuideGiftView2).setData(list[1])
            }
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_new_main_guide
    }

    override fun onClick(v: View?) {
        // Dismiss runs only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FrameLayout>(R.id.layout_sheet_dialog)) {
                dismiss()
            }
        }
    }

    override fun performDismiss() {
        animAlpha?.cancel()
        removeCallbacks(showContentRunnable)
        removeCallbacks(closeRunnable)
        // Cleanup runs before the base dismissal so the delayed runnables cannot call into a
        // torn-down sheet.
        super.performDismiss()
    }

    override fun showOptionAnimation() {
        // Replaces the base show animation with the alpha_in3 fade on mSheetDialog.
        mAlphaInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in3)
        mSheetDialog?.startAnimation(mAlphaInAnimation)
    }
}
