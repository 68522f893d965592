/*
 * Shows a centered sheet announcing a ranked season, filled from the RankSeasonDisplayInfoJson
 * passed in at construction. Opening the sheet, tapping go and pressing back each send a
 * "qualifying_publicity" trigger event, with type 1, 2 and 3 respectively. A caller sets lister to
 * be told when go was tapped.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View

import com.global.base.R
import com.global.base.json.game.RankSeasonDisplayInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.RatioTextView

class NewRankSeasonDisplaySheet(activity: Activity, val rankSeasonDisplay: RankSeasonDisplayInfoJson) : BaseCenterSheet(activity), View.OnClickListener {

    interface GoLister {
        fun goClick()
    }

    init {
        findViewById<WebImageView>(R.id.wiv_rank_bg).setImageURI(rankSeasonDisplay.popup_bg_url)
        findViewById<WebImageView>(R.id.wiv_rank_num_icon).setImageURI(rankSeasonDisplay.num_icon)
        findViewById<FakeBoldTextView>(R.id.tv_season_num).text = rankSeasonDisplay.desc ?: ""
        // The U+202A left-to-right embedding mark keeps the season time in left-to-right order
        // inside a right-to-left layout. A null season_time leaves only the mark.
        findViewById<FakeBoldTextView>(R.id.tv_season_time).text =
                          "\u202A${rankSeasonDisplay?.season_time ?: ""}"

        findViewById<RatioTextView>(R.id.tv_sheet_go).setOnClickListener(this)

        activity.liveEvent("trigger", "qualifying_publicity", HashMap<String, Any>().apply {
            this["type"] = 1
        })
    }

    /**
     * If lister is left null, a go tap only logs the event and dismisses the sheet.
     */
    var lister: GoLister? = null
    override fun getLayoutResId() = R.layout.sheet_new_rank_season_display

    override fun onClick(v: View?) {
        // The tap is handled only when FastClickUtils.isFastClick() returns true. Otherwise it is
        // ignored.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<RatioTextView>(R.id.tv_sheet_go) -> {
                    mActivity.liveEvent("trigger", "qualifying_publicity", HashMap<String, Any>().apply {
                        this["type"] = 2
                    })

                    // The sheet is dismissed before goClick runs, so the listener acts after the
                    // sheet has started closing.
                    dismiss()
                    lister?.goClick()
                }
            }
        }
    }

    override fun onBack() {
        super.onBack()
        mActivity.liveEvent("trigger", "qualifying_publicity", HashMap<String, Any>().apply {
            this["type"] = 3
        })
    }
}
