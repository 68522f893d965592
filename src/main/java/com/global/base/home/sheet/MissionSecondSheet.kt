/*
 * Shows a centred sheet of three rewards for the second mission step with a claim button. Pressing
 * the claim button logs an analytics event and calls liveMissionSecondReward. On success it shows
 * a toast and closes the sheet, and on error it shows a toast and stays open. The sheet cannot be
 * cancelled, so it closes only through a successful claim or the iv_close button.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.live.MissionActiJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class MissionSecondSheet(val activity: Activity, val missionActiJson: MissionActiJson) : BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId(): Int? = R.layout.dialog_mission_second

    init {
        // Turns off dialog cancelling, so a back press or a touch outside the sheet does not close
        // it.
        setCancelable(false)
        // Uses the same rule as the completion sheet: all three slots are filled, or none if the
        // list has fewer than three entries or is null.
        if((missionActiJson.reward_list?.size ?: 0) >= 3){
            findViewById<TextView>(R.id.tv_gift_cnt_one).text = missionActiJson.reward_list?.get(0)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_one).setImageURI(missionActiJson.reward_list?.get(0)?.icon)

            findViewById<TextView>(R.id.tv_gift_cnt_two).text = missionActiJson.reward_list?.get(1)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_two).setImageURI(missionActiJson.reward_list?.get(1)?.icon)

            findViewById<TextView>(R.id.tv_gift_cnt_three).text = missionActiJson.reward_list?.get(2)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_three).setImageURI(missionActiJson.reward_list?.get(2)?.icon)
        }
        // Each tap logs the "get" event with type 2 and then sends its own request for the reward.
        findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            liveEvent(context, "get", "new_test_award", hashMapOf("type" to 2))
            // The first lambda handles success by confirming and closing. The second gets the
            // error and passes it to the toast, leaving the sheet open so the user can tap again.
            BaseLiveApi().liveMissionSecondReward().mainThread().subscribe({
                ToastUtil.showLENGTH_SHORT(R.string.Success)
                dismiss()
            },{
                ToastUtil.showLENGTH_SHORT(it)
            })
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
        // This is the only way to close the sheet without claiming, because cancelling is turned
        // off above.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
           dismiss()
        }
    }

    /**
     * Empty, because the button and close taps use their own listeners set in init.
     */
    override fun onClick(v: View) {

    }

}
