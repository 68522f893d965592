/*
 * Shows a centered confirmation dialog for starting a KTV PK. It has a "no more reminders" toggle,
 * a cancel button that counts down and a confirm button. The init block schedules taskProgressRun,
 * and each updateTime tick relabels cancel and reschedules itself until the count hits zero and
 * the dialog dismisses. Confirm calls SongApi.pkSongBegin for the current room and closes on
 * success. Detaching removes any pending tick.
 */
package com.global.live.ui.live.mic.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class KtvPkStartSheet(activity: Activity) : BaseCenterSheet(activity),
    View.OnClickListener {

    val songApi: SongApi by lazy {
        SongApi()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_ktv_pk_start
    }

    /**
     * Seconds shown on the cancel label. With a 1500 ms first delay and 1000 ms after that, the
     * label reads 5 when the dialog opens and 4 at 1.5 s. It reaches 0, and the dialog dismisses,
     * at 5.5 s.
     */
    var time = 5
    val taskProgressRun: Runnable by lazy {
        Runnable {
            updateTime()
        }
    }

    init {
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_no_more_reminders).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.dialog_cancel).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.dialog_confirm).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.dialog_cancel).text =
            activity.getString(R.string.cancel) + "($time)"
        postDelayed(taskProgressRun, 1500)
    }

    fun updateTime() {
        time--
        findViewById<FilletTextView>(R.id.dialog_cancel).text =
            mActivity.getString(R.string.cancel) + "($time)"
        if (time == 0) {
            dismiss()
        } else {
            postDelayed(taskProgressRun, 1000)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(taskProgressRun)
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View) {
        // Clicks are handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<View>(R.id.iv_no_more_reminders)) {
                findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected =
                    !findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected
                // The toggled state is written to RoomSongInstance.isKtvStartSheet as soon as it
                // flips, with no server call.
                RoomSongInstance.getInstance()
                    .isKtvStartSheet =
                        findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected
            } else if (v === findViewById<View>(R.id.dialog_cancel)) {
                dismiss()
            } else if (v === findViewById<View>(R.id.dialog_confirm)) {
                val map = HashMap<String, Any>()
                // The analytics state is 1 when "no more reminders" is selected, otherwise 2.
                map["state"] = if (!findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected) 2 else 1
                liveEvent(mActivity, "click", "start_pk_pop", map)
                // The request is bound to the sheet's lifecycle through bindUntilEvent. The sheet
                // closes only in the success callback.
                mainThread(
                    songApi.pkSongBegin(RoomInstance.getInstance().roomId)
                )
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        dismiss()
                    }, context)
            }
        }
    }

}
