/*
 * Shows a centered, non-cancelable song scoring result, filling in the avatar, name, song title
 * and hit counts from KtvScoreSettleJson in the constructor. Once shown, a chain of delayed
 * Runnables, all posted on this view, staggers the rest: rows of hit counts slide in, the total
 * score rolls through random values before settling, level effects play when a level_url is given,
 * and a countdown on the ok button closes the sheet. Animators are built on first use and kept in
 * fields. onDetachedFromWindow removes every posted Runnable and cancels those animators so
 * nothing fires after the view leaves the window.
 */
package com.global.live.ui.live.mic.sheet

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.global.base.download.Downloader
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.KtvScoreSettleJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.pag.RatioPAGView
import org.libpag.PAGFile

class KtvScoringSettleSheet(activity: Activity, var data: KtvScoreSettleJson) : BaseCenterSheet(activity),
    View.OnClickListener {
    val songApi by lazy {
        SongApi()
    }

    /**
     * Seconds left on the ok button countdown. Init resets it to show_duration + 1 because
     * updateTime decrements before displaying, so a duration of 10 first shows "(10s)".
     */
    var time = 10

    val taskProgressRun by lazy {
        Runnable {
            updateTime()
        }
    }

    /**
     * Random rolls left before taskProgressRun2 shows the real total. Starting at 5, five random
     * values appear 60 ms apart, then the final one, about 900 ms after showSheet runs.
     */
    var taskCount = 5

    // Rolls random partial scores a few times before showing the final total
    val taskProgressRun2 by lazy {
        Runnable {
            val totalScore = this.data.total_score ?: 0.0
            // Final tick: shows the real value and passes false, so updateTotalScore stops
            // reposting.
            if (taskCount == 0) {
                updateTotalScore(totalScore, false)
            } else {
                // (1..20).random() picks a twentieth step. With a total of 80 and a pick of 7,
                // this shows 80 * 7 / 20 = 28.0, and a pick of 20 shows the full total.
                val score = totalScore * (1..20).random() / 20
                updateTotalScore(score, true)
                taskCount--
            }
        }
    }

    val showSheetRun by lazy {
        Runnable {
            showSheet()
        }
    }

    val showWinScoringLightRun by lazy {
        Runnable {
            // The light fades in and gets its image only when DownloaderAssets returns a local
            // path for this asset id. Otherwise this step does nothing.
            val filePath = DownloaderAssets.getFilePath(context as Activity, 10063)
            if (filePath != null) {
                // The animator is created once and reused, and onDetachedFromWindow cancels it.
                if (scoringLightAlpha == null) {
                    scoringLightAlpha = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.win_scoring_light), "alpha", 0f, 1f)
                    scoringLightAlpha?.duration = 500
                }
                scoringLightAlpha?.start()
                findViewById<WebImageView>(R.id.win_scoring_light).setImagePath(filePath)
            }
        }
    }
    val hideWinScoringLightRun by lazy {
        Runnable {
            // Fades the light back out over 500 ms. showSheet posts this at 1400 ms, 150 ms after
            // the fade-in started at 1250 ms.
            if (hideWinScoringLightAlpha == null) {
                hideWinScoringLightAlpha = ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.win_scoring_light), "alpha", 1f, 0f)
                hideWinScoringLightAlpha?.duration = 500
            }
            hideWinScoringLightAlpha?.start()
        }
    }
    val showLottieScoringDiwenRun by lazy {
        Runnable {
            findViewById<RatioPAGView>(R.id.lottie_scoring_diwen).visibility = View.VISIBLE
        }
    }
    var scoringLightAlpha: ObjectAnimator? = null
    /**
     * Local path of the downloaded level animation, set by downLevel's callback. It stays null
     * until the download completes.
     */
    var levelPath: String? = null
    val showLottieScoring by lazy {
        Runnable {
            findViewById<SafeLottieAnimationView>(R.id.lottie_scoring).visibility = View.VISIBLE
            // If the download has not finished yet, the callback in downLevel starts the animation
            // instead, since the view is visible by then.
            if (levelPath != null) {
                levelPath?.run {
                    LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_scoring), this)
                }
            }
        }
    }
    var hideWinScoringLightAlpha: ObjectAnimator? = null

    var sheetOkObjectAnimator: ObjectAnimator? = null

    /**
     * Slide distance for the result rows: 15 units of a 375-wide design scaled to the screen. For
     * example, a 1080 px wide screen gives 43.2 px.
     */
    val sw15 by lazy {
        UIUtils.getScreenWidth() * 15f / 375
    }

    var perfectObjectAnimator: ObjectAnimator? = null
    var comboObjectAnimator: ObjectAnimator? = null
    var greatObjectAnimator: ObjectAnimator? = null
    var missObjectAnimator: ObjectAnimator? = null
    var goodObjectAnimator: ObjectAnimator? = null
    /**
     * Each row starts sw15 lower and transparent, then rises into place and fades in over 200 ms.
     * Perfect and combo go first, at 200 ms.
     */
    val showScoreListRun1 by lazy {
        Runnable {
            if (perfectObjectAnimator == null) {
                val translationY = PropertyValuesHolder.ofFloat("translationY", sw15, 0f)
                val rotationPropertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                perfectObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_result_perfect),
                    translationY,
                    rotationPropertyValuesHolder1
                )
                perfectObjectAnimator?.repeatCount = 0
                perfectObjectAnimator?.duration = 200
            }
            perfectObjectAnimator?.start()
            if (comboObjectAnimator == null) {
                val translationY = PropertyValuesHolder.ofFloat("translationY", sw15, 0f)
                val rotationPropertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                comboObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_result_combo),
                    translationY,
                    rotationPropertyValuesHolder1
                )
                comboObjectAnimator?.duration = 200
                comboObjectAnimator?.repeatCount = 0
            }
            comboObjectAnimator?.start()
        }
    }
    /**
     * Second pair, great and miss, posted at 300 ms.
     */
    val showScoreListRun2 by lazy {
        Runnable {
            if (greatObjectAnimator == null) {
                val translationY = PropertyValuesHolder.ofFloat("translationY", sw15, 0f)
                val rotationPropertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                greatObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_result_great),
                    translationY,
                    rotationPropertyValuesHolder1
                )
                greatObjectAnimator?.duration = 200
                greatObjectAnimator?.repeatCount = 0
            }
            greatObjectAnimator?.start()

            if (missObjectAnimator == null) {
                val translationY = PropertyValuesHolder.ofFloat("translationY", sw15, 0f)
                val rotationPropertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                missObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_result_miss),
                    translationY,
                    rotationPropertyValuesHolder1
                )
                missObjectAnimator?.duration = 200
                missObjectAnimator?.repeatCount = 0
            }
            missObjectAnimator?.start()
        }
    }
    /**
     * Good row last, posted at 400 ms.
     */
    val showScoreListRun3 by lazy {
        Runnable {
            if (goodObjectAnimator == null) {
                val translationY = PropertyValuesHolder.ofFloat("translationY", sw15, 0f)
                val rotationPropertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                goodObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_result_good),
                    translationY,
                    rotationPropertyValuesHolder1
                )
                goodObjectAnimator?.duration = 200
                goodObjectAnimator?.repeatCount = 0
            }
            goodObjectAnimator?.start()
        }
    }

    init {
        setCancelable(false)
        // The whole timed sequence starts 150 ms after construction, through showSheetRun.
        postDelayed(showSheetRun, 150)
        findViewById<FilletLinearLayout>(R.id.ll_sheet_ok).setOnClickListener(this)
        // A missing show_duration counts as 10.
        time = (data.show_duration ?: 10) + 1
        // The level animation download starts here, so it has about one second before
        // showLottieScoring needs it.
        downLevel()
        findViewById<FilletWebImageView>(R.id.score_avatar).setImageURI(data.avatar)
        findViewById<FakeBoldTextView>(R.id.tv_score_name).text = data.name ?: ""
        findViewById<FakeBoldTextView>(R.id.tv_ktv_scoring_music).text = data.song_name ?: ""
        // Types 4, 3, 2 and 1 fill the perfect, great, good and miss counts. Any other type writes
        // its combo_times into the combo row. Rows with no matching entry keep their layout text.
        data.score_list?.forEach { score ->
            when (score.score_type) {
                4 -> {
                    findViewById<FakeBoldTextView>(R.id.tv_result_perfect).text = "x${score.count ?: 0}"
                }

                3 -> {
                    findViewById<FakeBoldTextView>(R.id.tv_result_great).text = "x${score.count ?: 0}"
                }

                2 -> {
                    findViewById<FakeBoldTextView>(R.id.tv_result_good).text = "x${score.count ?: 0}"
                }

                1 -> {
                    findViewById<FakeBoldTextView>(R.id.tv_result_miss).text = "x${score.count ?: 0}"
                }

                else -> {
                    findViewById<FakeBoldTextView>(R.id.tv_result_combo).text = "x${score.combo_times ?: 0}"
                }
            }
        }
        // The background pattern is loaded and playing now, but it stays hidden until
        // showLottieScoringDiwenRun makes it visible at 1400 ms.
        findViewById<RatioPAGView>(R.id.lottie_scoring_diwen).setComposition(
            PAGFile.Load(context.assets, "anim/live/等级底纹.pag")
        )
        findViewById<RatioPAGView>(R.id.lottie_scoring_diwen).setRepeatCount(0)
        findViewById<RatioPAGView>(R.id.lottie_scoring_diwen).setScaleMode(1)
        findViewById<RatioPAGView>(R.id.lottie_scoring_diwen).play()

        // Only loaded here. showSheet makes it visible and plays it.
        findViewById<MyPAGView>(R.id.lottie_scoring_desc_bg).setComposition(
            PAGFile.Load(context.assets, "anim/live/详情背景.pag")
        )
        findViewById<MyPAGView>(R.id.lottie_scoring_desc_bg).setScaleMode(1)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_ktv_scoring_settle
    }

    override fun onClick(v: View?) {
        // The button only acts when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<FilletLinearLayout>(R.id.ll_sheet_ok) -> {
                    dismiss()
                }
            }
        }
    }

    /**
     * Timeline from the moment this runs: score rows at 200, 300 and 400 ms, rolling total from
     * 600 ms, countdown from 1400 ms. Each of these Runnables is removed again in
     * onDetachedFromWindow.
     */
    fun showSheet() {
        postDelayed(showScoreListRun1, 200)
        postDelayed(showScoreListRun2, 300)
        postDelayed(showScoreListRun3, 400)
        postDelayed(taskProgressRun, 1400)
        // Level effects run only when level_url is non-empty: animation at 1000 ms, light in at
        // 1250 ms, then light out and pattern at 1400 ms.
        if ((data.level_url ?: "").isNotEmpty()) {
            postDelayed(showLottieScoring, 1000)
            postDelayed(showLottieScoringDiwenRun, 1400)
            postDelayed(showWinScoringLightRun, 1250)
            postDelayed(hideWinScoringLightRun, 1400)
        }

        findViewById<SafeLottieAnimationView>(R.id.lottie_scoring).repeatCount = 0
        findViewById<MyPAGView>(R.id.lottie_scoring_desc_bg).visibility = View.VISIBLE
        findViewById<MyPAGView>(R.id.lottie_scoring_desc_bg).play()
        // A zero or negative total is shown directly, without rolling.
        if ((data.total_score ?: 0.0) <= 0) {
            updateTotalScore(data.total_score ?: 0.0, false)
        } else {
            postDelayed(taskProgressRun2, 600)
        }
    }

    fun updateTime() {
        // Each tick lowers and shows the count, then either dismisses at zero or schedules itself
        // one second later. With time 11, the sheet closes ten seconds after the first tick at
        // 1400 ms.
        time--
        findViewById<FakeBoldTextView>(R.id.tv_sheet_ok).text = "(${time}s)"
        if (time == 0) {
            dismiss()
        } else {
            postDelayed(taskProgressRun, 1000)
        }
        // The ok button first appears on the first tick, fading in over 200 ms. Later ticks skip
        // this because it is already visible.
        if (findViewById<FilletLinearLayout>(R.id.ll_sheet_ok).visibility != View.VISIBLE) {
            findViewById<FilletLinearLayout>(R.id.ll_sheet_ok).visibility = View.VISIBLE
            if (sheetOkObjectAnimator == null) {
                sheetOkObjectAnimator =
                    ObjectAnimator.ofFloat(findViewById<FilletLinearLayout>(R.id.ll_sheet_ok), "alpha", 0f, 1f)
                sheetOkObjectAnimator?.duration = 200
            }
            sheetOkObjectAnimator?.start()
        }
    }

    /**
     * Formats the value with NumberUtils.getTwoStepZhStr2. Passing isUpdate as true keeps the roll
     * going by reposting taskProgressRun2 after 60 ms.
     */
    fun updateTotalScore(total: Double, isUpdate: Boolean) {
        findViewById<FakeBoldTextView>(R.id.tv_score_total_score).text =
            (NumberUtils.getTwoStepZhStr2(total, false))
        if (isUpdate) {
            postDelayed(taskProgressRun2, 60)
        }
    }

    /**
     * Without this, pending Runnables and running animators would act on the sheet's views after
     * it has left the window.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(showSheetRun)
        removeCallbacks(taskProgressRun)
        removeCallbacks(taskProgressRun2)
        removeCallbacks(showWinScoringLightRun)
        removeCallbacks(hideWinScoringLightRun)
        removeCallbacks(showLottieScoringDiwenRun)
        removeCallbacks(showLottieScoring)
        removeCallbacks(showScoreListRun1)
        removeCallbacks(showScoreListRun2)
        removeCallbacks(showScoreListRun3)
        hideWinScoringLightAlpha?.cancel()
        scoringLightAlpha?.cancel()
        hideWinScoringLightAlpha?.cancel()
        perfectObjectAnimator?.cancel()
        comboObjectAnimator?.cancel()
        greatObjectAnimator?.cancel()
        missObjectAnimator?.cancel()
        goodObjectAnimator?.cancel()
        sheetOkObjectAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    fun downLevel() {
        // The callback can arrive before or after showLottieScoring. It stores the path in every
        // case and starts the animation itself only when the view is already visible.
        Downloader().loadLottieFromURL(data.level_url, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(apath: String?) {
                levelPath = apath
                if (apath != null && findViewById<SafeLottieAnimationView>(R.id.lottie_scoring).visibility == View.VISIBLE) {
                    LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_scoring), apath)
                }
            }

            override fun onError() {
            }

        })
    }
}
