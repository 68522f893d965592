/*
 * Shows one step of the Ludo season summary, with a rotating light behind the card. Comparing cur
 * to data.last_season picks the view: equal shows last season's final division and logs type 1,
 * different shows the new season's starting rank and logs type 3. A dim-area tap dismisses the
 * sheet and moves on, to gifts, to another LudoStageSheet, or to callback. For example, with
 * last_season 5, cur_season 6 and rewards present, the path is division (cur 5), then gifts, then
 * start (cur 6), then callback.
 */
package com.global.base.home.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.R
import com.global.base.json.game.NewSeasonInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.GradientVerticalTextView

class LudoStageSheet(val activity: Activity, val data: NewSeasonInfoJson, val cur: Long) : BaseCenterSheet(activity), View.OnClickListener {
    /**
     * Passed to every follow-up sheet, and invoked with data only from the start view's click.
     */
    var callback: ((NewSeasonInfoJson) -> Unit)? = null

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_ludo_rank_stage
    }

    init {
        initBgView()
        initOtherView()
        mDimView?.setOnClickListener(this)
    }

    private fun initBgView() {
        val animation = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.bg_light), "rotation", 0f, 360f)
        animation.duration = 8000
        animation.repeatMode = ObjectAnimator.RESTART
        // repeatCount 4 gives five turns in all, each restarting at 0°, so the light spins for
        // 8000 ms × 5 = 40 s and then stops.
        animation.repeatCount = 4
        animation.start()
    }

    private fun initOtherView() {
        when {
            // A null last_season also counts as different from cur, so that case shows the start
            // view.
            cur != data.last_season -> {
                val stageTitleTv = findViewById<GradientVerticalTextView>(R.id.tv_stage_title)
                stageTitleTv.text = ("S" + data.cur_season + " " + resources.getString(R.string.Rank_start))
                val stageIcon = findViewById<WebImageView>(R.id.stage_icon)
                stageIcon.setImageURI(data.cur_level?.icon)
                val tv_level = findViewById<FakeBoldTextView>(R.id.tv_level)
                tv_level.text = (data.cur_level?.tier)
                setLevelImage(data.cur_level?.division)
                val nextBtn = findViewById<TextView>(R.id.next_botton)
                nextBtn.text = resources.getString(R.string.Ludo_Start)
                nextBtn.background = resources.getDrawable(R.drawable.ic_ludo_start)
                val map: MutableMap<String, Any> = HashMap()
                map["type"] = 3
                context.liveEvent("trigger", "season_summary", map)
            }
            else -> {
                val stageTitleTv = findViewById<GradientVerticalTextView>(R.id.tv_stage_title)
                stageTitleTv.text = ("S" + data.last_season + " " + resources.getString(R.string.Rank_division))
                val stageIcon = findViewById<WebImageView>(R.id.stage_icon)
                stageIcon.setImageURI(data.last_level?.icon)
                val tv_level = findViewById<FakeBoldTextView>(R.id.tv_level)
                tv_level.text = (data.last_level?.tier)
                setLevelImage(data.last_level?.division)
                val nextBtn = findViewById<TextView>(R.id.next_botton)
                nextBtn.text = resources.getString(R.string.Ludo_continue)
                nextBtn.background = resources.getDrawable(R.drawable.ic_ludo_next)
                val map: MutableMap<String, Any> = HashMap()
                map["type"] = 1
                context.liveEvent("trigger", "season_summary", map)
            }
        }
    }

    /**
     * Only divisions 1, 2 and 3 set a badge; null or any other value leaves iv_level as the layout
     * defines it.
     */
    private fun setLevelImage(level: Int?) {
        when (level) {
            1 -> {
                val levelIv = findViewById<ImageView>(R.id.iv_level)
                levelIv.setImageResource(R.drawable.ludo_grade_one)
            }
            2 -> {
                val levelIv = findViewById<ImageView>(R.id.iv_level)
                levelIv.setImageResource(R.drawable.ludo_grade_two)
            }
            3 -> {
                val levelIv = findViewById<ImageView>(R.id.iv_level)
                levelIv.setImageResource(R.drawable.ludo_grade_three)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == mDimView) {
            if (FastClickUtils.isFastClick()) {
                this.dismiss()
                val list = data.reward_list
                // Rewards are offered only from the division view, where cur equals last_season.
                // The gift sheet then leads on to the start view.
                if (!list.isNullOrEmpty() && cur == data.last_season) {
                    val sheet = LudoStageGiftSheet(activity, data)
                    sheet.callback = callback
                    sheet.showOption()
                } else {
                    // From the start view the chain ends with callback. From the division view
                    // with no rewards, the gifts are skipped and the start view is shown for
                    // cur_season, using 0 when cur_season is null.
                    if (cur != data.last_season) callback?.invoke(data) else {
                        val sheet = LudoStageSheet(activity, data, data.cur_season ?: 0L)
                        sheet.callback = callback
                        sheet.showOption()
                    }
                }
            }
        }
    }

}
