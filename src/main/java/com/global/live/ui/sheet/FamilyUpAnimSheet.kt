/*
 * Plays a timed family level-up reveal in a centered sheet: the old level icon pops in and shrinks
 * away, then the new icon bounces in while a title and gain counts fade in. The constructor fills
 * icons and counts from the FamilyLevelUpJson, starts a Lottie background and zeroes alpha and
 * scale so nothing shows early. showOption kicks off startAnim, which chains Runnables with
 * postDelayed, each step 200 ms after the last. The shared animScaleX/animScaleY fields are
 * overwritten at each step, and the last step sets isAnimEnd, which gates dismissing by tap;
 * performDismiss cancels the animators and removes every pending Runnable.
 */
package com.global.live.ui.sheet

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.download.DownloaderAssets
import com.global.base.json.family.FamilyLevelUpJson
import com.global.live.app.R
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

/**
 * levelUpJson may be null; then no count row is shown, both icons get a null URI and the second
 * Lottie asset is used.
 */
class FamilyUpAnimSheet(val activity: Activity, val levelUpJson: FamilyLevelUpJson?) :
    BaseCenterSheet(activity) {

    //放大缩小
    var animScaleX: ObjectAnimator? = null
    /**
     * The scale animators are reused by every step, so they hold only the latest X/Y pair, which
     * is the pair performDismiss can cancel.
     */
    var animScaleY: ObjectAnimator? = null

    //放大缩小时图片透明度
    var animAlphaImg: ObjectAnimator? = null
    /**
     * Fade-in animators for the title and the text rows, both started together by runnableEight.
     */
    var animAlphaTop: ObjectAnimator? = null//文字渐变
    var animAlphaText: ObjectAnimator? = null//文字渐变

    //动画是否播放完了
    var isAnimEnd: Boolean = false

    /**
     * Cancelling is turned off, so closing goes through the tap handler set at the end of this
     * block once isAnimEnd is true.
     */
    init {
        //被背景控制关闭
        setCancelable(false)


        findViewById<WebImageView>(R.id.wiv_anim_old).setImageURI(levelUpJson?.old_icon)
        findViewById<WebImageView>(R.id.wiv_anim_new).setImageURI(levelUpJson?.new_icon)

        // Each count row is made visible only when its count is above zero, with a null json or
        // count read as 0; for user_cnt = 3 the label reads "+3", otherwise the row keeps its
        // layout visibility.
        if ((levelUpJson?.user_cnt ?: 0) > 0) {
            findViewById<LinearLayout>(R.id.ll_text_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_1).text = "+".plus(levelUpJson?.user_cnt)
        }
        if ((levelUpJson?.manage_cnt ?: 0) > 0) {
            findViewById<LinearLayout>(R.id.ll_text_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_2).text = "+".plus(levelUpJson?.manage_cnt)
        }
        if ((levelUpJson?.coffer_cnt ?: 0) > 0) {
            findViewById<LinearLayout>(R.id.ll_text_3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_3).text = "+".plus(levelUpJson?.coffer_cnt)
        }

        //加载动画
        if (levelUpJson?.lottie_type == 1) {
            // lottie_type 1 picks asset id 10038; every other value, null included, picks 10039.
            DownloaderAssets.loadAndStartLottie(
                context,
                findViewById<SafeLottieAnimationView>(R.id.lottie_view),
                10038L
            )
        } else {
            DownloaderAssets.loadAndStartLottie(
                context,
                findViewById<SafeLottieAnimationView>(R.id.lottie_view),
                10039L
            )
        }

        //默认不显示
        findViewById<TextView>(R.id.tv_up_title).alpha = 0f//top前景
        findViewById<LinearLayout>(R.id.ll_text).alpha = 0f//文字提示
        // Icons start at scale 0 so they stay invisible until startAnim grows them; the new icon
        // stays hidden for the first 400 ms while the old one plays.
        findViewById<WebImageView>(R.id.wiv_anim_old).scaleX = 0f//原始等级Icon
        findViewById<WebImageView>(R.id.wiv_anim_old).scaleY = 0f//原始等级Icon
        findViewById<WebImageView>(R.id.wiv_anim_new).scaleX = 0f//新等级Icon
        findViewById<WebImageView>(R.id.wiv_anim_new).scaleY = 0f//新等级Icon

        findViewById<ConstraintLayout>(R.id.layout_sheet_dialog).setOnClickListener {
            // isAnimEnd is set only when the final bounce in runnableSeven ends, about 1.4 s after
            // startAnim, so earlier taps do nothing.
            if (isAnimEnd) {
                dismiss()
            }
        }
    }


    override fun getLayoutResId(): Int? = R.layout.dialog_family_up_anim


    /**
     * Starting here rather than in init makes the timing begin when the sheet is shown; the base
     * result is returned unchanged.
     */
    override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
        //开始动画
        startAnim()
        return super.showOption(rootView, isTop, isShowNav)
    }

    //========================================动画========================================

    private fun startAnim() {
        // Step at 0 ms: the old icon grows from 0 to 1.2 over 200 ms.
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "scaleX", 0f, 1.2f)
        animScaleX?.duration = 200L
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_old), "scaleY", 0f, 1.2f)
        animScaleY?.duration = 200L
        // runnableOne is posted for 200 ms, right as this step ends; the text fade at 600 ms runs
        // alongside the new-icon bounce.
        animScaleY?.start()

        //依次执行
        postDelayed(runnableOne, 200L)

        //延迟0.6启动动画
        postDelayed(runnableEight, 600L)
    }

    /**
     * At 200 ms the old icon shrinks 1.2 to 0.8; at 400 ms runnableTwo fades it out while
     * runnableThree grows the new icon, both posted for the same moment.
     */
    private val runnableOne = Runnable {

        animScaleX = ObjectAnimator.ofFloat(
            findViewById<WebImageView>(R.id.wiv_anim_old),
            "scaleX",
            1.2f,
            0.8f
        )
        animScaleX?.duration = 200L
        animScaleX?.start()

        animScaleY = ObjectAnimator.ofFloat(
            findViewById<WebImageView>(R.id.wiv_anim_old),
            "scaleY",
            1.2f,
            0.8f
        )
        animScaleY?.duration = 200L
        animScaleY?.start()

        postDelayed(runnableTwo, 200L)
        postDelayed(runnableThree, 200L)
    }

    /**
     * Uses its own animAlphaImg field, so runnableThree reassigning the scale fields at the same
     * moment does not drop this animator.
     */
    private val runnableTwo = Runnable {
        animAlphaImg = ObjectAnimator.ofFloat(
            findViewById<WebImageView>(R.id.wiv_anim_old),
            "alpha",
            1f,
            0f
        )
        animAlphaImg?.duration = 200L
        animAlphaImg?.start()
    }

    /**
     * At 400 ms the new icon grows 0 to 1.5, starting its bounce chain.
     */
    private val runnableThree = Runnable {
        //变大
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 0f, 1.5f)
        animScaleX?.duration = 200L
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 0f, 1.5f)
        animScaleY?.duration = 200L
        animScaleY?.start()
        postDelayed(runnableFour, 200L)
    }
    /**
     * At 600 ms the new icon settles 1.5 to 1.1.
     */
    private val runnableFour = Runnable {
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 1.5f, 1.1f)
        animScaleX?.duration = 200L
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 1.5f, 1.1f)
        animScaleY?.duration = 200L
        animScaleY?.start()
        postDelayed(runnableFive, 200L)
    }
    /**
     * At 800 ms the new icon grows again 1.1 to 1.5.
     */
    private val runnableFive = Runnable {
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 1.1f, 1.5f)
        animScaleX?.duration = 200L
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 1.1f, 1.5f)
        animScaleY?.duration = 200L
        animScaleY?.start()
        postDelayed(runnableSix, 200L)
    }
    /**
     * At 1000 ms the new icon shrinks 1.5 to 0.8.
     */
    private val runnableSix = Runnable {
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 1.5f, 0.8f)
        animScaleX?.duration = 200L
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 1.5f, 0.8f)
        animScaleY?.duration = 200L
        animScaleY?.start()
        postDelayed(runnableSeven, 200L)

    }
    /**
     * At 1200 ms the final step grows the new icon 0.8 to 1.5 and posts nothing further.
     */
    private val runnableSeven = Runnable {
        //变大
        animScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleX", 0.8f, 1.5f)
        animScaleX?.duration = 200L
        animScaleX?.start()
        animScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.wiv_anim_new), "scaleY", 0.8f, 1.5f)
        animScaleY?.duration = 200L
        animScaleY?.start()

        //执行完毕后执行动画监听处理
        animScaleY?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Runs when the last scaleY step finishes; ObjectAnimator also calls onAnimationEnd
            // after a cancel, so cancelling this step sets the flag too.
            override fun onAnimationEnd(animation: Animator) {
                isAnimEnd = true
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * At 600 ms the title and text rows fade 0 to 1 over 400 ms, ending near 1000 ms, before the
     * icon bounce finishes.
     */
    private val runnableEight = Runnable {
        //渐变显示
        animAlphaTop = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_up_title), "alpha", 0f, 1f)
        animAlphaTop?.duration = 400L
        animAlphaTop?.start()

        animAlphaText = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_text), "alpha", 0f, 1f)
        animAlphaText?.duration = 400L
        animAlphaText?.start()
    }

    /**
     * Removing every Runnable, not just cancelling the animators, keeps a pending step from
     * starting new animators after the sheet is dismissed.
     */
    override fun performDismiss() {
        //取消动画
        animScaleX?.cancel()
        animScaleY?.cancel()
        animAlphaTop?.cancel()
        animAlphaImg?.cancel()
        animAlphaText?.cancel()

        //移除所有延迟任务
        removeCallbacks(runnableOne)
        removeCallbacks(runnableTwo)
        removeCallbacks(runnableThree)
        removeCallbacks(runnableFour)
        removeCallbacks(runnableFive)
        removeCallbacks(runnableSix)
        removeCallbacks(runnableSeven)
        removeCallbacks(runnableEight)
        super.performDismiss()
    }
}
