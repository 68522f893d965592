/*
 * Shows a level-up window with text, an icon and one reward cell for each entry in the data's
 * reward list, and logs a show event on creation. The init block first picks a square cell size
 * and margins from how many rewards there are. It then adds a reward layout per entry to the flow
 * container, so the sizing must be set before the loop.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.ViewGroup
import com.global.base.json.live.KtvSingerUpOrDownJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.view.RewardAwardLayout
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.FlowLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class KtvRoomSingerUpSheet(val activity: Activity, val data: KtvSingerUpOrDownJson?) : BaseCenterSheet(activity)  {
    override fun getLayoutResId(): Int? =  R.layout.sheet_ktv_room_singer_up

    /**
     * These are pixel values set once in init; every reward cell is square with side childWidth.
     */
    var childWidth = 0
    var childMargin = 0
    var childMarginBottom = 0

    init {
        liveEvent("show", "level_up_window")
        findViewById<FakeBoldTextView>(R.id.tv_content).text = data?.text
        findViewById<WebImageView>(R.id.iv_icon).setImageURI(data?.icon)
        findViewById<FilletTextView>(R.id.next_botton).setOnClickListener { dismiss() }

        val rewardList = data?.reward_list
        // A null data or reward list counts as 0, which takes the two-column branch and then adds
        // no cells.
        val count = rewardList?.size ?: 0
        if (count <= 2) {
            // Two columns are sized from the screen width minus 182dp. On a 360dp-wide screen each
            // cell is (360 - 182) / 2 = 89dp.
            childWidth = (UIUtils.getScreenWidth() - UIUtils.dpToPx(177f+5f)) / 2
            childMargin = UIUtils.dpToPx(5f+5f)
            childMarginBottom = UIUtils.dpToPx(20f)
        }else {
            // Three or more rewards use three columns from the screen width minus 147dp. On a
            // 360dp-wide screen each cell is (360 - 147) / 3 = 71dp.
            childWidth = (UIUtils.getScreenWidth() - UIUtils.dpToPx(127f+20f)) / 3
            childMargin = UIUtils.dpToPx(6f)
            childMarginBottom = UIUtils.dpToPx(12f)
        }

        rewardList?.forEach {
            val awardLayout = RewardAwardLayout(context)
            // Width and height are both childWidth, so cells stay square.
            val layoutParams = ViewGroup.MarginLayoutParams(childWidth, childWidth)
            layoutParams.marginStart = childMargin
            layoutParams.marginEnd = childMargin
            layoutParams.bottomMargin = childMarginBottom
            awardLayout.setData(it)
            findViewById<FlowLayout>(R.id.fl_sheet_desc).addView(awardLayout, layoutParams)
        }

    }
}
