/*
 * Shows a centred sheet that lists three mission rewards, each as a tag text over an icon image,
 * taken from the given MissionActiJson. All work is done once in init, which runs after the
 * BaseCenterSheet constructor: it fills the slots, turns the badges for right-to-left layouts,
 * then wires the close tap.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.live.MissionActiJson
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class MissionCompleteSheet(val activity: Activity, val missionActiJson: MissionActiJson) : BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId(): Int? = R.layout.dialog_mission_complete

    init {
        // The slots are filled only when the list has at least three entries. A null list counts
        // as 0, so with a null list or two rewards none of the slots is touched and the layout's
        // own content shows.
        if((missionActiJson.reward_list?.size ?: 0) >= 3){
            findViewById<TextView>(R.id.tv_gift_cnt_one).text = missionActiJson.reward_list?.get(0)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_one).setImageURI(missionActiJson.reward_list?.get(0)?.icon)

            findViewById<TextView>(R.id.tv_gift_cnt_two).text = missionActiJson.reward_list?.get(1)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_two).setImageURI(missionActiJson.reward_list?.get(1)?.icon)

            findViewById<TextView>(R.id.tv_gift_cnt_three).text = missionActiJson.reward_list?.get(2)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_three).setImageURI(missionActiJson.reward_list?.get(2)?.icon)
        }
        // Turn the gift count badges for right-to-left layouts
        if (HiyaBase.isRtl_2()) {
            findViewById<ImageView>(R.id.iv_gift_cnt_one).rotation = 90f
            findViewById<TextView>(R.id.tv_gift_cnt_one).rotation = 45f
            findViewById<ImageView>(R.id.iv_gift_cnt_two).rotation = 90f
            findViewById<TextView>(R.id.tv_gift_cnt_two).rotation = 45f
            findViewById<ImageView>(R.id.iv_gift_cnt_three).rotation = 90f
            findViewById<TextView>(R.id.tv_gift_cnt_three).rotation = 45f
        }
        // A tap anywhere on this container dismisses the sheet, and it is the only dismiss handler
        // wired in this class.
        findViewById<LinearLayout>(R.id.layout_sheet_dialog).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Left empty because every click in this sheet is handled by the lambdas set in init.
     */
    override fun onClick(v: View) {

    }

}
