/*
 * Shows a centered mission dialog that the user cannot cancel, built from a MissionActiJson: a
 * title showing the worth value, an hh:mm:ss countdown, three reward slots and three mission check
 * marks. The constructor fills the views and starts a one-second runnable that decrements
 * remain_dur on the shared json object and redraws the clock through setTime; performDismiss stops
 * that runnable. When all three missions are marked 1, the button becomes a selected Receive
 * button and the close icon hides. A click then requests the reward, and on success dismisses this
 * sheet and opens MissionCompleteSheet with the same json; otherwise the button only dismisses.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.home.LiveMissionTitleView
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.live.MissionActiJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class MissionSheet(val activity: Activity, val missionActiJson: MissionActiJson) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Blocks a second reward request while one is in flight; it is cleared only on failure,
     * because success dismisses the sheet.
     */
    private var isRewarding = false

    // Counts the remaining time down by one second and reschedules itself
    private val runnable = object : Runnable {
        override fun run() {
            // This changes the json passed in, so anyone holding that object sees the ticking
            // value, including MissionCompleteSheet. A null duration counts as 0, becomes -1 and
            // is clamped back to 0 on the next line.
            missionActiJson.remain_dur = (missionActiJson.remain_dur ?: 0) - 1
            if ((missionActiJson.remain_dur ?: 0) < 0) missionActiJson.remain_dur = 0
            setTime(missionActiJson.remain_dur ?: 0)
            // Rescheduling continues even at 0; only performDismiss removes the callback.
            postDelayed(this, 1000L)
        }
    }

    init {
        setCancelable(false)
        findViewById<LiveMissionTitleView>(R.id.tv_title).setData(missionActiJson.worth ?: 0)
        // A negative value is clamped before the first render so setTime never formats negative
        // parts.
        if ((missionActiJson.remain_dur ?: 0) < 0) missionActiJson.remain_dur = 0
        setTime(missionActiJson.remain_dur ?: 0)

        val reward_list = missionActiJson.reward_list
        // Slots are filled only when at least three rewards exist; with fewer, the layout defaults
        // stay, and entries past the third are ignored.
        if ((reward_list?.size ?: 0) >= 3) {
            findViewById<TextView>(R.id.tv_gift_cnt_one).text = reward_list?.get(0)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_one).setImageURI(reward_list?.get(0)?.icon)
            findViewById<TextView>(R.id.tv_gift_cnt_two).text = reward_list?.get(1)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_two).setImageURI(reward_list?.get(1)?.icon)
            findViewById<TextView>(R.id.tv_gift_cnt_three).text = reward_list?.get(2)?.tag
            findViewById<WebImageView>(R.id.wiv_cover_three).setImageURI(reward_list?.get(2)?.icon)
        }
        val mission_list = missionActiJson.mission_list
        if ((mission_list?.size ?: 0) >= 3) {
            var num = 0
            // A mission counts as done only when its entry equals 1; any other value, including
            // null, keeps the default icon.
            if (mission_list?.get(0) == 1) {
                num++
                findViewById<ImageView>(R.id.iv_mission_one).setImageResource(R.drawable.ic_mission_select)
            }
            if (mission_list?.get(1) == 1) {
                num++
                findViewById<ImageView>(R.id.iv_mission_two).setImageResource(R.drawable.ic_mission_select)
            }
            if (mission_list?.get(2) == 1) {
                num++
                findViewById<ImageView>(R.id.iv_mission_three).setImageResource(R.drawable.ic_mission_select)
            }
            // For example, [1,1,0] gives num 2, so the button shows Go and close stays visible.
            // With all three done, close is hidden and the sheet is not cancelable, so Receive is
            // the only way out.
            if (num == 3) {
                findViewById<TextView>(R.id.tv_btn).isSelected = true
                findViewById<TextView>(R.id.tv_btn).setText(R.string.Receive)
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_btn).setText(R.string.Go)
                findViewById<TextView>(R.id.tv_btn).isSelected = false
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            }
        }
        if (HiyaBase.isRtl_2) {
            findViewById<ImageView>(R.id.iv_gift_cnt_one).rotation = 90F
            findViewById<TextView>(R.id.tv_gift_cnt_one).rotation = 45F
            findViewById<ImageView>(R.id.iv_gift_cnt_two).rotation = 90F
            findViewById<TextView>(R.id.tv_gift_cnt_two).rotation = 45F
            findViewById<ImageView>(R.id.iv_gift_cnt_three).rotation = 90F
            findViewById<TextView>(R.id.tv_gift_cnt_three).rotation = 45F
        }
        findViewById<TextView>(R.id.tv_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        id = R.id.id_sheet_turntable_game_victory
        // The first tick comes after a second, because the current value was already drawn above.
        postDelayed(runnable, 1000L)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_mission
    }

    /**
     * For example, 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5 seconds, which shows
     * "01:02:05". Hours are not capped, so 360000 shows "100:00:00". At 0 the ll_time container
     * turns invisible, and nothing here makes it visible again.
     */
    fun setTime(remain_dur: Long) {
        if (remain_dur == 0L) {
            findViewById<LinearLayout>(R.id.ll_time).visibility = View.INVISIBLE
        }
        val hour = remain_dur / 3600
        val min = remain_dur % 3600 / 60
        // Taking % 3600 and then % 60 equals remain_dur % 60.
        val sec = remain_dur % 3600 % 60
        val h = if (hour < 10) {
            "0${hour}"
        } else {
            hour.toString()
        }
        val m = if (min < 10) {
            "0${min}"
        } else {
            min.toString()
        }
        val s = if (sec < 10) {
            "0${sec}"
        } else {
            sec.toString()
        }
        findViewById<TextView>(R.id.tv_time).text = "${h}:${m}:${s}"
    }

    override fun performDismiss() {
        super.performDismiss()
        // Without this, the runnable would keep rescheduling itself after the sheet is gone.
        removeCallbacks(runnable)
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        // The show event is logged on every showOption call, before the base class shows the
        // sheet.
        liveEvent(context, "show", "new_text_popup", HashMap<String, Any>())
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        } else if (v == findViewById<TextView>(R.id.tv_btn)) {
            // isSelected is set only in init when all missions are complete, so it also acts as
            // the "reward available" flag.
            if (findViewById<TextView>(R.id.tv_btn).isSelected) {
                if (isRewarding) return
                isRewarding = true
                // Both callbacks run on the main thread. On error the flag is cleared so the user
                // can tap again, and the error is shown as a toast.
                BaseLiveApi().liveMissionReward().mainThread().subscribe({
                    dismiss()
                    MissionCompleteSheet(activity, missionActiJson).showInOption()
                }, {
                    isRewarding = false
                    ToastUtil.showLENGTH_SHORT(it)
                })
                // This logs when the request starts, not when it succeeds; repeated taps that hit
                // the isRewarding return are not logged.
                val args = HashMap<String, Any>()
                args["type"] = 1
                liveEvent(context, "get", "new_test_award", args)
            } else {
                dismiss()
            }
        }
    }

}
