/*
 * Drives a banner that shows a lucky-gift sender's progress toward a target score and the result
 * of each send. The caller first calls show with the gift. show resets every panel, stores the
 * gift, may play a once-per-day intro animation and draws the progress. After each result the
 * caller calls win or lose. Each stores the returned lucky_score and redraws through
 * checkCurPercent, which also updates LucklyProgressView. win adds the cash-back to totalRate,
 * shows the rate as one image per digit, and plays a win animation only when its asset file is
 * already on disk.
 */
package com.global.live.ui.gift.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.GiftJson
import com.global.base.json.live.LuckyGiftResult
import com.global.base.utils.DateUtils
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.room.utils.LiveUtils
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.pag.MyPAGView

import org.libpag.PAGImageView
import org.libpag.PAGView

class LucklyGiftBannerView(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {
    /**
     * Gift currently shown. Its lucky_score is replaced by win and lose, and its jump_url is
     * opened on tap. It is null before the first show, and checkCurPercent then works with a ratio
     * of 0/1.
     */
    var mGiftJson: GiftJson? = null

    /**
     * Sum of total_cash_back over every win since the last resetData.
     */
    var totalRate = 0L
    /**
     * Posted 500 ms after a win with a positive rate, it replaces the per-win "+amount" text with
     * the running total. For example, wins paying 30 then 50 show "+50" first and then "80".
     */
    val runnable = Runnable {
        findViewById<FakeBoldTextView>(R.id.tv_total_rate).text = "$totalRate"
    }

    init {
        // Must inflate before any findViewById below, or those lookups find no children.
        inflate(context, R.layout.layout_luckly_gift_banner_view, this)
        setOnClickListener {
            HiyaBase.openActivityByUrl(context, mGiftJson?.jump_url)
        }
        findViewById<FakeBoldTextView>(R.id.tv_normal_mes).text =
            "${resources.getString(R.string.Hiya_send_lucky_gifts)} \n ${resources.getString(R.string.Hiya_win_times_prize)}"
        // When the intro ends it hides itself and returns both result panels to the dimmed 0.2
        // alpha, which checkOneDayAnimation set to 0 while the intro played.
        findViewById<MyPAGView>(R.id.pag_start).addListener(object : PAGView.PAGViewListener{
            override fun onAnimationStart(p0: PAGView?) {
            }

            override fun onAnimationEnd(p0: PAGView?) {
                p0?.visibility = INVISIBLE
                findViewById<ImageView>(R.id.iv_win).alpha = 0.2f
                findViewById<ConstraintLayout>(R.id.cl_lose).alpha = 0.2f
            }

            override fun onAnimationCancel(p0: PAGView?) {
            }

            override fun onAnimationRepeat(p0: PAGView?) {
            }

            override fun onAnimationUpdate(p0: PAGView?) {
            }

        })
        // The win animation hides itself once it finishes.
        findViewById<PAGImageView>(R.id.pag_win).addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(p0: PAGImageView?) {
            }

            override fun onAnimationEnd(p0: PAGImageView?) {
                p0?.visibility = INVISIBLE
            }

            override fun onAnimationCancel(p0: PAGImageView?) {
            }

            override fun onAnimationRepeat(p0: PAGImageView?) {
            }

            override fun onAnimationUpdate(p0: PAGImageView?) {
            }
        })
        findViewById<PAGImageView>(R.id.pag_win).composition
    }

    /**
     * 检查当前的概率
     */
    fun checkCurPercent() {
        // Ratio of current to target score. Missing values fall back to 0 and 1, so no data gives
        // 0. For example, 30/60 = 0.5 is not below 0.5, so it picks the _50 image and the "almost"
        // text.
        val percent =
            (mGiftJson?.lucky_score?.cur_score?.toFloat() ?: 0.0f) / (mGiftJson?.lucky_score?.target_score?.toFloat()
                ?: 1.0f)
        if (percent < 0.5f) {
            findViewById<ImageView>(R.id.iv_lose)
                .setImageResource(R.drawable.ic_lucky_fail_image)
        } else if (percent < 1.0f) {
            findViewById<ImageView>(R.id.iv_lose)
                .setImageResource(R.drawable.ic_lucky_fail_image_50)
        } else {
            findViewById<ImageView>(R.id.iv_lose)
                .setImageResource(R.drawable.ic_lucky_fail_image_100)
        }
        findViewById<LucklyProgressView>(R.id.ll_percent).checkCurPercent(mGiftJson?.lucky_score)
        // The text uses different thresholds from the image. Only an exact ratio of 1 gets the
        // must-win text, and any other value of 0.5 or more gets the almost text.
        if (percent == 1.0f) {
            findViewById<FakeBoldTextView>(R.id.tv_lose).text = "${resources.getString(R.string.Hiya_lucky_must_win)}"
        } else if (percent < 0.5f) {
            findViewById<FakeBoldTextView>(R.id.tv_lose).text = "${resources.getString(R.string.Hiya_lucky_nearly)}"
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_lose).text = "${resources.getString(R.string.Hiya_lucky_almost)}"
        }
    }

    /**
     * resetData runs before the new gift is stored, which clears the previous round's panels and
     * totalRate. The gift must be stored before checkCurPercent reads it.
     */
    fun show(giftJson: GiftJson) {
        visibility = View.VISIBLE
        resetData()
        mGiftJson = giftJson
        checkOneDayAnimation()
        checkCurPercent()
    }

    fun hide() {
        visibility = View.INVISIBLE
    }

    /**
     * Stores the new score first so checkCurPercent draws the updated progress. It then switches
     * to the win panel and hides any "+score" left from a previous lose.
     */
    fun win(luckyData: LuckyGiftResult) {
        mGiftJson?.lucky_score = luckyData.lucky_score
        findViewById<FakeBoldTextView>(R.id.tv_normal_mes).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.fl_lucky_win).visibility = View.VISIBLE
        findViewById<RtlImageView>(R.id.iv_win_bg).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.iv_lucky_fail).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.cl_lose).alpha = 0.2f
        findViewById<ImageView>(R.id.iv_win).alpha = 1f
        findViewById<FakeBoldTextView>(R.id.tv_plus_count).visibility = View.INVISIBLE
        // reveal_times above 0 shows iv_lucky_simple instead of iv_simple. A missing score counts
        // as 0.
        if ((luckyData.lucky_score?.reveal_times ?: 0) > 0) {
            findViewById<ImageView>(R.id.iv_lucky_simple).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_simple).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_simple).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_lucky_simple).visibility = View.GONE
        }
        checkCurPercent()
        // Accumulated before setWinCount so the delayed runnable shows the new total.
        totalRate += luckyData.total_cash_back
        setWinCount(luckyData.total_cash_back, luckyData.rate)
        val activity = context as Activity
        // The win animation plays only when asset 10072 is already downloaded. Otherwise a
        // download starts and nothing plays for this win. A win that arrives while the animation
        // is playing does not restart it.
        var path = DownloaderAssets.getFilePath(activity, 10072)
        if (path == null) {
            DownloaderAssets.download(activity, 10072, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                }
            })
        } else {
            if (!findViewById<PAGImageView>(R.id.pag_win).isPlaying()) {
                findViewById<PAGImageView>(R.id.pag_win).visibility = View.VISIBLE
                findViewById<PAGImageView>(R.id.pag_win).setPath(path)
                findViewById<PAGImageView>(R.id.pag_win).setRepeatCount(1)
                findViewById<PAGImageView>(R.id.pag_win).play()
            }
        }
    }

    /**
     * Reads the stored score before it is replaced and shows the gain as "+c". For example, a new
     * cur_score of 40 after 25 shows "+15", while no gain or a drop hides the label.
     */
    fun lose(luckyData: LuckyGiftResult) {
        val c = (luckyData.lucky_score?.cur_score ?: 0) -
                (mGiftJson?.lucky_score?.cur_score ?: 0)
        if (c > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_plus_count).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_plus_count).text = "+$c"
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_plus_count).visibility = View.INVISIBLE
        }
        mGiftJson?.lucky_score = luckyData.lucky_score
        checkCurPercent()
        findViewById<FakeBoldTextView>(R.id.tv_normal_mes).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.fl_lucky_win).visibility = View.INVISIBLE
        findViewById<RtlImageView>(R.id.iv_win_bg).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.iv_lucky_fail).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_lose).alpha = 1f
        findViewById<ImageView>(R.id.iv_win).alpha = 0.2f
    }

    /**
     * Shows the win rate as digit images and the cash back amount.
     */
    private fun setWinCount(total_cash_back: Long, rate: Long) {
        // Digit images are rebuilt from scratch on each win. For example, rate 15 adds a 27x34 dp
        // image for 1 and then one for 5 to ll_count. A rate of 0 or less leaves the previous
        // digits and panel untouched.
        if (rate > 0) {
            findViewById<LinearLayout>(R.id.ll_count).removeAllViews()
            findViewById<FrameLayout>(R.id.fl_win_percent).visibility = VISIBLE
            val count = "$rate"
            for (c in count) {
                var iv = ImageView(context)
                iv.setImageResource(LiveUtils.getLuckyWinCount(NumberUtils.parseInt(c.toString())))
                findViewById<LinearLayout>(R.id.ll_count).addView(
                    iv, ConstraintLayout.LayoutParams(
                        UIUtils.dpToPx(27.0f),
                        UIUtils.dpToPx(34.0f)
                    )
                )
            }
            // Removing first leaves only one pending update when wins arrive within 500 ms of each
            // other.
            removeCallbacks(runnable)
            postDelayed(runnable, 500)
        }
        if (total_cash_back > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_total_rate).text =
                "+${total_cash_back}"
        }
    }

    /**
     * The intro runs only when the saved timestamp falls on a different day from now according to
     * DateUtils.differentDays. The new timestamp is written before the asset check, so the day
     * counts as done even when only a download is started.
     */
    private fun checkOneDayAnimation() {
        var lastStartTime = AppInstances.getCommonPreference().getLong(
            "key_is_show_lucky_gift_banner_start_animation", 0
        )
        if (DateUtils.differentDays(lastStartTime, System.currentTimeMillis()) != 0) {
            AppInstances.getCommonPreference().edit().putLong(
                "key_is_show_lucky_gift_banner_start_animation",
                System.currentTimeMillis()
            ).apply()
            val activity = context as Activity
            var path = DownloaderAssets.getFilePath(
                activity,
                10073
            )
            if (path == null) {
                DownloaderAssets.download(activity, 10073, object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                    }
                })
            } else {
                // Both result panels are fully hidden while the intro plays. The pag_start
                // listener brings them back to 0.2 when it ends.
                findViewById<ImageView>(R.id.iv_win).alpha = 0f
                findViewById<ConstraintLayout>(R.id.cl_lose).alpha = 0f
                findViewById<MyPAGView>(R.id.pag_start).setRepeatCount(1)
                findViewById<MyPAGView>(R.id.pag_start).visibility = VISIBLE
                findViewById<MyPAGView>(R.id.pag_start).setPath(path)
                findViewById<MyPAGView>(R.id.pag_start).play()
            }
        }
    }

    /**
     * Returns the banner to its idle layout. The normal message is shown, the win, lose and
     * percent panels and both animations are hidden, both result images are dimmed to 0.2, and the
     * running total is cleared.
     */
    public fun resetData() {
        findViewById<FakeBoldTextView>(R.id.tv_normal_mes).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.fl_lucky_win).visibility = View.INVISIBLE
        findViewById<RtlImageView>(R.id.iv_win_bg).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.iv_lucky_fail).visibility = View.INVISIBLE
        findViewById<MyPAGView>(R.id.pag_start).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.fl_win_percent).visibility = INVISIBLE
        (findViewById<ImageView>(R.id.iv_win)).setAlpha(0.2f)
        (findViewById<View>(R.id.cl_lose)).setAlpha(0.2f)
        findViewById<PAGImageView>(R.id.pag_win).visibility = View.INVISIBLE
        totalRate = 0;
    }

    /**
     * Switches the idle message between the star-reward text and the two-line default text that
     * init also sets.
     */
    fun selectLuckyStar(select: Boolean) {
        if (select) {
            findViewById<FakeBoldTextView>(R.id.tv_normal_mes).text = resources.getString(R.string.Hiya_star_get_rewards)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_normal_mes).text = "${resources.getString(R.string.Hiya_send_lucky_gifts)} \n ${
                resources.getString(
                    R.string.Hiya_win_times_prize
                )
            }"
        }

    }

    /**
     * Drops any pending total update so it cannot run after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnable)
    }
}
