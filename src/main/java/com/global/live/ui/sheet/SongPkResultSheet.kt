/*
 * Shows the centered result sheet after a song PK. It fills in both team totals, adds one row per
 * finished pair and, for the current user, a star-grade block, then plays a winner-dependent
 * Lottie and a timed chain of scale, slide and fade animations before closing itself after ten
 * seconds. showOption runs initData before the base sheet is shown. initData calls showAnim first,
 * which sets the hidden start states and posts the runnables. performDismiss cancels the animators
 * and removes any runnables still pending, so no step runs on a dismissed sheet.
 */
package com.global.live.ui.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.PkSongMsgJson
import com.global.base.json.live.PkSongPairInfoJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.SingerLevelView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.GradientVerticalTextView

/**
 * pkSongMsgJson may be null; every read goes through safe calls with 0 or empty-list fallbacks, so
 * a null message renders a draw with zero scores and no pair rows.
 */
class SongPkResultSheet(activity: Activity, val pkSongMsgJson: PkSongMsgJson?) :
    BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Each animator field stays null until the code that creates it runs; performDismiss cancels
     * them with safe calls, so fields never created are skipped.
     */
    var animRotation: ObjectAnimator? = null
    var animAlphaOne: ObjectAnimator? = null

    /**
     * The scale fields are reassigned at each of the three pop stages, so they only hold the most
     * recent stage's animators.
     */
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null

    var animAlphaTwo: ObjectAnimator? = null
    var animAlphaThree: ObjectAnimator? = null
    var animTrans: ObjectAnimator? = null

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_song_pk_result
    }

    override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
        // Populating before super.showOption means views are filled and the animation timeline is
        // posted before the sheet appears.
        initData()
        return super.showOption(rootView, isTop, isShowNav)
    }


    private fun initData() {
        // showAnim runs before the data is filled in, so the start states (transparent, zero
        // scale, shifted down) are in place and the delays are measured from this call.
        showAnim()
        // total_score is divided by 100.0 before formatting, e.g. 12345 becomes 123.45; a missing
        // side or score counts as 0.
        findViewById<TextView>(R.id.tv_score_red).text = NumberUtils.getTwoStepStr((pkSongMsgJson?.total_pair?.red_info?.total_score ?: 0) / 100.0)
        findViewById<TextView>(R.id.tv_score_blue).text = NumberUtils.getTwoStepStr((pkSongMsgJson?.total_pair?.blue_info?.total_score ?: 0) / 100.0)
        // A null finish_pair becomes an empty list, so no rows are added and checkHaveMe finds
        // nobody.
        for (finishData in pkSongMsgJson?.finish_pair ?: listOf()) {
            // Inflated with a null parent, so the row root's layout params are not applied; the
            // params built below set its size instead.
            val inflate = LayoutInflater.from(context).inflate(R.layout.layout_song_pk_result_item, null)
            inflate.findViewById<TextView>(R.id.item_tv_name_red).text = finishData.red_info?.name
            inflate.findViewById<TextView>(R.id.item_tv_score_red).text = NumberUtils.getTwoStepStr((finishData.red_info?.total_score ?: 0) / 100.0)
            inflate.findViewById<AvatarView>(R.id.item_avatar_red).setAvatar(finishData.red_info?.avatar)

            inflate.findViewById<TextView>(R.id.item_tv_name_blue).text = finishData.blue_info?.name
            inflate.findViewById<TextView>(R.id.item_tv_score_blue).text = NumberUtils.getTwoStepStr((finishData.blue_info?.total_score ?: 0) / 100.0)
            inflate.findViewById<AvatarView>(R.id.item_avatar_blue).setAvatar(finishData.blue_info?.avatar)

            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without an MVP
            // stay aligned.
            inflate.findViewById<ImageView>(R.id.iv_mvp_red).visibility = if (finishData.red_info?.is_mvp == true) View.VISIBLE else View.INVISIBLE
            inflate.findViewById<ImageView>(R.id.iv_mvp_blue).visibility = if (finishData.blue_info?.is_mvp == true) View.VISIBLE else View.INVISIBLE

            // Every pair row is 54dp tall with a 2dp gap below it, stacked in order inside
            // ll_pair_container.
            var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(54f))
            params.bottomMargin = UIUtils.dpToPx(2f)
            findViewById<LinearLayout>(R.id.ll_pair_container).addView(inflate, params)
        }

        // The personal block is shown only when the current user is in a finished pair and the
        // song config flag is true; in every other case both personal views are hidden.
        val myData = checkHaveMe()
        if (myData != null) {
            if (LiveConfig.getLiveConfig().song_config?.pk_finish_show_enable == true) {
                findViewById<LinearLayout>(R.id.ll_personal_grade).visibility = View.VISIBLE
                findViewById<FilletLayout>(R.id.fl_get_star).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.av_person).setAvatar(myData.avatar)
                findViewById<TextView>(R.id.tv_name).text = myData.name
                findViewById<SingerLevelView>(R.id.slv_person).setData(myData.sing_level_info)
                findViewById<GradientVerticalTextView>(R.id.tv_star_ct).text = myData.sing_level_info?.stars?.toString()
                // When is_stars_limit is true, the star change is hidden and the max-reached text
                // is shown instead.
                if (myData.is_stars_limit == true) {
                    findViewById<FrameLayout>(R.id.fl_up_or_down).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_get_star_ct).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_is_get_max).visibility = View.VISIBLE
                } else {
                    if ((myData.add_stars ?: 0) > 0) {
                        findViewById<ImageView>(R.id.iv_up_light).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_up_light).visibility = View.GONE
                    }
                    // Positive gains get a plus sign, e.g. 3 shows "+3". Zero or negative values
                    // are shown as they are, e.g. -2 shows "-2". A null add_stars leaves the text
                    // null.
                    findViewById<TextView>(R.id.tv_get_star_ct).text = if ((myData.add_stars ?: 0) > 0) "+" + myData.add_stars else myData.add_stars?.toString()
                    findViewById<TextView>(R.id.tv_get_star_ct).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_up_or_down).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_is_get_max).visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_personal_grade).visibility = View.GONE
                findViewById<FilletLayout>(R.id.fl_get_star).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_personal_grade).visibility = View.GONE
            findViewById<FilletLayout>(R.id.fl_get_star).visibility = View.GONE
        }

        // The light image turns one full circle every 8 seconds at constant speed and repeats
        // until performDismiss cancels it. It starts at alpha 0 and only appears with the 1200ms
        // fade.
        animRotation = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_light), "rotation", 0f, 360f)
        animRotation?.interpolator = LinearInterpolator()
        animRotation?.repeatCount = ObjectAnimator.INFINITE
        animRotation?.duration = 8000L
        animRotation?.start()

        // Gives the star count a two-color vertical gradient.
        findViewById<GradientVerticalTextView>(R.id.tv_star_ct).colors = intArrayOf(
            ColorUtils.parseColor("#FFF3CF"),
            ColorUtils.parseColor("#FFCCAE"),
        )
    }

    // Returns the current user's side info from the finished pairs, blue checked first
    private fun checkHaveMe(): PkSongPairInfoJson?{
        // Walks the pairs in list order and returns the first match. It returns null when there
        // are no finished pairs or the user is in none of them.
        pkSongMsgJson?.finish_pair?.forEach {
            if (HiyaBase.isSelf(it.blue_info?.mid)) {
                return it.blue_info
            }
            if (HiyaBase.isSelf(it.red_info?.mid)) {
                return it.red_info
            }
        }
        return null
    }

    private fun showAnim() {
        // Start states for the timeline: the Lottie container is 98dp below its place, the
        // content, light and background are fully transparent, and the result text is scaled to
        // zero.
        findViewById<FrameLayout>(R.id.fl_lottie).translationY = UIUtils.dpToPxF(98f)
        findViewById<LinearLayout>(R.id.ll_pk_content).alpha = 0f
        findViewById<ImageView>(R.id.iv_light).alpha = 0f
        findViewById<ImageView>(R.id.iv_bg).alpha = 0f
        findViewById<TextView>(R.id.tv_pk_result).scaleX = 0f
        findViewById<TextView>(R.id.tv_pk_result).scaleY = 0f

        // Red wins only when its total is strictly higher and blue only when strictly lower. Equal
        // totals, including both missing (0 vs 0), fall through to the draw branch.
        if ((pkSongMsgJson?.total_pair?.red_info?.total_score ?: 0) >
                (pkSongMsgJson?.total_pair?.blue_info?.total_score ?: 0)) {
            // Each outcome loads its own downloaded asset by numeric id. When no file path comes
            // back, no Lottie file is set, but the result text is still written.
            val filePath = DownloaderAssets.getFilePath(context as Activity, 10053L)
            if (filePath.isNullOrEmpty()) {
            } else {
                LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_top), filePath, true)
            }
            findViewById<TextView>(R.id.tv_pk_result).text = resources.getString(R.string.Red_team_wins)
        } else if ((pkSongMsgJson?.total_pair?.red_info?.total_score ?: 0) <
                (pkSongMsgJson?.total_pair?.blue_info?.total_score ?: 0)) {
            val filePath = DownloaderAssets.getFilePath(context as Activity, 10054L)
            if (filePath.isNullOrEmpty()) {
            } else {
                LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_top), filePath, true)
            }
            findViewById<TextView>(R.id.tv_pk_result).text = resources.getString(R.string.Blue_team_wins)
        } else {
            val filePath = DownloaderAssets.getFilePath(context as Activity, 10055L)
            if (filePath.isNullOrEmpty()) {
            } else {
                LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_top), filePath, true)
            }
            findViewById<TextView>(R.id.tv_pk_result).text = resources.getString(R.string.Draw)
        }
        // playAnimation is called in every outcome, whether or not a file was loaded above.
        findViewById<SafeLottieAnimationView>(R.id.lottie_top).playAnimation()

        // Timeline from this call: the result text pops at 500ms, the Lottie slides up at 1000ms,
        // the rest fades in at 1200ms and the sheet dismisses itself at 10000ms.
        postDelayed(runnableScale, 500L)
        postDelayed(runnableTrans, 1000L)
        postDelayed(runnable, 1200L)
        postDelayed(runnableDismiss, 10000L)
    }

    /**
     * The runnables are properties so the exact instances posted here can be passed to
     * removeCallbacks in performDismiss.
     */
    val runnableScale = Runnable {
        // First pop stage: grows from 0 to 1.05 in 150ms.
        animScaleX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_result), "scaleX", 0f, 1.05f)
        animScaleX?.interpolator = LinearInterpolator()
        animScaleX?.duration = 150L
        animScaleX?.start()

        animScaleY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_result), "scaleY", 0f, 1.05f)
        animScaleY?.interpolator = LinearInterpolator()
        animScaleY?.duration = 150L
        animScaleY?.start()

        // Posted after the same 150ms as the animation, so the next stage starts as this one ends.
        // Together the three stages take 300ms, finishing near 800ms.
        postDelayed(runnableScaleTwo, 150L)
    }

    val runnableScaleTwo = Runnable {
        // Second stage: shrinks from 1.05 to 0.95 in 100ms, then the third stage settles it to 1
        // in 50ms.
        animScaleX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_result), "scaleX", 1.05f, 0.95f)
        animScaleX?.interpolator = LinearInterpolator()
        animScaleX?.duration = 100L
        animScaleX?.start()

        animScaleY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_result), "scaleY", 1.05f, 0.95f)
        animScaleY?.interpolator = LinearInterpolator()
        animScaleY?.duration = 100L
        animScaleY?.start()

        postDelayed(runnableScaleThree, 100L)
    }

    val runnableScaleThree = Runnable {
        animScaleX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_result), "scaleX", 0.95f, 1f)
        animScaleX?.interpolator = LinearInterpolator()
        animScaleX?.duration = 50L
        animScaleX?.start()

        animScaleY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_result), "scaleY", 0.95f, 1f)
        animScaleY?.interpolator = LinearInterpolator()
        animScaleY?.duration = 50L
        animScaleY?.start()
    }

    val runnableTrans = Runnable {
        // Slides the Lottie container from 98dp down back to 0 over 200ms, ending around 1200ms.
        animTrans = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_lottie), "translationY", UIUtils.dpToPxF(98f), 0f)
        animTrans?.interpolator = LinearInterpolator()
        animTrans?.duration = 200L
        animTrans?.start()
    }

    val runnable = Runnable {
        // No duration is set, so these three fades use the ObjectAnimator default of 300ms and run
        // together.
        animAlphaOne = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_pk_content), "alpha", 0f, 1f)
        animAlphaOne?.interpolator = LinearInterpolator()
        animAlphaOne?.start()

        animAlphaTwo = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_light), "alpha", 0f, 1f)
        animAlphaTwo?.interpolator = LinearInterpolator()
        animAlphaTwo?.start()

        animAlphaThree = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_bg), "alpha", 0f, 1f)
        animAlphaThree?.interpolator = LinearInterpolator()
        animAlphaThree?.start()
    }

    val runnableDismiss = Runnable {
        // Closes the sheet at 10 seconds if it was not closed earlier.
        dismiss()
    }

    override fun onClick(view: View?) {

    }

    override fun performDismiss() {
        // After the base dismissal, the infinite rotation is stopped and every pending runnable is
        // removed. This keeps later stages from animating a closed sheet and keeps runnableDismiss
        // from calling dismiss a second time.
        super.performDismiss()
        animRotation?.cancel()
        animAlphaOne?.cancel()
        animAlphaTwo?.cancel()
        animAlphaThree?.cancel()
        animTrans?.cancel()
        animScaleX?.cancel()
        animScaleY?.cancel()
        removeCallbacks(runnable)
        removeCallbacks(runnableScale)
        removeCallbacks(runnableScaleTwo)
        removeCallbacks(runnableScaleThree)
        removeCallbacks(runnableTrans)
        removeCallbacks(runnableDismiss)
    }
}
