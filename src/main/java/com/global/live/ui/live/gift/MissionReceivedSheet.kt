/*
 * Builds a non-cancelable centered sheet from a MissionActiJson. It clamps the remaining duration,
 * fills three reward slots with tags and icons, and tilts their badges for right-to-left layouts.
 * Its only close path is the button, whose click comes back to onClick and dismisses the sheet.
 */
package com.global.live.ui.live.gift

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.global.base.json.live.MissionActiJson
import com.global.base.utils.Language2Util
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class MissionReceivedSheet(val activity: Activity, missionActiJson: MissionActiJson) : BaseCenterSheet(activity), View.OnClickListener {

    init {
        // The sheet cannot be cancelled, so the tv_btn click handled in onClick is its only way to
        // close.
        isCancelable = false
        missionActiJson.apply {
            // A negative remain_dur is reset to 0L, while a null value is left null.
            if ((remain_dur ?: 0L) < 0) {
                remain_dur = 0L
            }
            // Only the first three rewards are shown
            if ((reward_list?.size ?: 0) >= 3) {
                // With fewer than three rewards, none of the slots is filled, not even the first.
                findViewById<TextView>(R.id.tv_gift_cnt_one).text = reward_list?.get(0)?.tag
                findViewById<WebImageView>(R.id.wiv_cover_one).setImageURI(reward_list?.get(0)?.icon)
                findViewById<TextView>(R.id.tv_gift_cnt_two).text = reward_list?.get(1)?.tag
                findViewById<WebImageView>(R.id.wiv_cover_two).setImageURI(reward_list?.get(1)?.icon)
                findViewById<TextView>(R.id.tv_gift_cnt_three).text = reward_list?.get(2)?.tag
                findViewById<WebImageView>(R.id.wiv_cover_three).setImageURI(reward_list?.get(2)?.icon)
            }
        }

        // In right-to-left layouts, each count badge image is turned 90 degrees and each count
        // label is turned 45 degrees.
        if (Language2Util.isRtl()) {
            findViewById<ImageView>(R.id.iv_gift_cnt_one).rotation = 90f
            findViewById<TextView>(R.id.tv_gift_cnt_one).rotation = 45f
            findViewById<ImageView>(R.id.iv_gift_cnt_two).rotation = 90f
            findViewById<TextView>(R.id.tv_gift_cnt_two).rotation = 45f
            findViewById<ImageView>(R.id.iv_gift_cnt_three).rotation = 90f
            findViewById<TextView>(R.id.tv_gift_cnt_three).rotation = 45f
        }

        findViewById<TextView>(R.id.tv_btn).setOnClickListener(this)

        // Assigns this fixed resource id to the sheet view itself.
        id = R.id.id_sheet_turntable_game_victory
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_mission_received
    }

    override fun onClick(v: View?) {
        // The sender is matched against the button looked up by id, so clicks from any other view
        // are ignored.
        if (v == findViewById<TextView>(R.id.tv_btn)) {
            dismiss()
        }
    }
}
