/*
 * Shows a non-cancelable centered sheet summarizing a player's ranked-game season standing from
 * one RankLevelInfoJson, with level icons, a points progress bar, rank, win rate, tier and
 * division badge. The init block fills every view once and registers the sheet as click listener
 * on four views. onClick routes those clicks to the season rank page, the season rule page or
 * dismissal. Each of these paths, like opening the sheet, logs a qualifying_rank trigger event
 * whose type number tells them apart.
 */
package com.global.base.home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.game.RankLevelInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView

class GameRankExhibitSheet(activity: Activity, level_info: RankLevelInfoJson) : BaseCenterSheet(
    activity
), View.OnClickListener {
    override fun getLayoutResId(): Int? = R.layout.sheet_rank_exhibit

    /**
     * Work happens only when FastClickUtils.isFastClick() returns true; the clicked view is
     * matched by identity against the four views registered in init, and any other view does
     * nothing.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<View>(R.id.ll_rank_ranking)) {
                HiyaBase.openActivityByUrl(mActivity, LiveConfig.liveConfig.web_url_config?.game_season_rank_url)

                val map = HashMap<String, Any>()
                map["type"] = 3
                liveEvent("trigger", "qualifying_rank", map)
            } else if (v === findViewById<View>(R.id.tv_my_level) || v === findViewById<View>(R.id.iv_my_level_help)) {
                HiyaBase.openActivityByUrl(mActivity, LiveConfig.liveConfig.web_url_config?.game_season_rule_url)

                val map = HashMap<String, Any>()
                map["type"] = 4
                liveEvent("trigger", "qualifying_rank", map)
            } else if (v === findViewById<View>(R.id.iv_sheet_close)) {
                dismiss()

                val map = HashMap<String, Any>()
                map["type"] = 5
                liveEvent("trigger", "qualifying_rank", map)
            }
        }
    }

    init {
        // Back presses and outside taps cannot close the sheet, so the close icon handled in
        // onClick is the way out.
        setCancelable(false)
        findViewById<View>(R.id.ll_rank_ranking).setOnClickListener(this)
        findViewById<View>(R.id.tv_my_level).setOnClickListener(this)
        findViewById<View>(R.id.iv_my_level_help).setOnClickListener(this)
        findViewById<View>(R.id.iv_sheet_close).setOnClickListener(this)

        findViewById<WebImageView>(R.id.wiv_rank_exhibit_bg1).setImageURI(level_info.icon)
        //最上面的一等级图标
        findViewById<WebImageView>(R.id.wiv_rank_exhibit_bg2).setImageURI(level_info.icon)
        //中间底部的一等级图标
        findViewById<WebImageView>(R.id.wiv_rank_exhibit_bg3).setImageURI(level_info.next_icon)

        // A null score or top score becomes 0, which hides the progress bar below and shows as 0
        // in the points text.
        val scoreInt = level_info.score ?: 0L
        val score = scoreInt.toLong()
        val topScoreInt = level_info.top_score ?: 0L
        val top_score = topScoreInt.toLong()
        if (score > 0 && top_score > 0) {
            findViewById<FilletLabelTextView>(R.id.tv_progress_bar).visibility = View.VISIBLE
            // The fill fraction is score over top score: 300/1000 gives 0.3, while 20/1000 gives
            // 0.02, which is raised to the 0.055 floor so the bar stays visible.
            var levelPercent = score.toFloat() / top_score
            if (levelPercent < 0.055f) {
                //进度条最少显示0.055
                levelPercent = 0.055f
            }
            val params =
                findViewById<View>(R.id.tv_progress_bar).layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentWidth = levelPercent
        } else {
            findViewById<View>(R.id.tv_progress_bar).visibility = View.GONE
        }

        //积分
        findViewById<FakeBoldTextView>(R.id.tv_integral).text =
            "${activity.getString(R.string.Points)}:${score}/${top_score}"

        //等级名次
        val rank_num = level_info.rank ?: 0L
        // A null or non-positive rank shows "--" and anything above 999 is capped, so 1500 shows
        // "999+" and 42 shows "42".
        findViewById<FakeBoldTextView>(R.id.tv_rank_ranking).text =
            if (rank_num <= 0) "--" else if (rank_num > 999) "999+" else rank_num.toString()

        //胜率
        findViewById<FakeBoldTextView>(R.id.tv_win_rate).text = "${level_info.win_rate ?: 0}%"

        //等级
        findViewById<FakeBoldTextView>(R.id.tv_privilege_num).text = level_info.tier ?: ""
        //等级对应的小图标
        val levelDivision = GameUtils.getLudoRankDivisionIcon(level_info.division)
        // Divisions 1 to 6 map to a drawable and show the badge; a null or any other division
        // hides it.
        if (levelDivision != null) {
            findViewById<ImageView>(R.id.iv_privilege_num).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_privilege_num).setImageResource(levelDivision)
        } else {
            findViewById<ImageView>(R.id.iv_privilege_num).visibility = View.GONE
        }

        // Type 2 marks the sheet being opened; clicks log 3 for ranking, 4 for rules and 5 for
        // close.
        val map = HashMap<String, Any>()
        map["type"] = 2
        liveEvent("trigger", "qualifying_rank", map)
    }
}
