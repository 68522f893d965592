/*
 * Shows a centered dialog asking the user to accept a seat swap requested by another member. The
 * request is described by the JSON string data: its "name" fills the prompt and its "mid"
 * identifies the requester in replies. The cancel label runs a five-tick countdown and the dialog
 * dismisses when it reaches zero. Cancel and confirm send SongApi.pkReplyChange with 0 or 1 and
 * close only after success. The reminder toggle goes through pkCloseChange before it flips.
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
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONObject

class RequestASeatSwapSheet(activity: Activity, data: String) : BaseCenterSheet(activity),
    View.OnClickListener {

    val songApi: SongApi by lazy {
        SongApi()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_requesta_seat_swap
    }

    var time = 5
    val taskProgressRun: Runnable by lazy {
        Runnable {
            updateTime()
        }
    }

    /**
     * Parsed while the object is built, before init runs, because it is declared above the init
     * block. JSONObject throws if data is not valid JSON. optLong("mid") falls back to 0 when the
     * key is missing.
     */
    val jsonObject: JSONObject = JSONObject(data)

    init {
        setCancelable(false)
        findViewById<FakeBoldTextView>(R.id.tv_would_like).text =
            activity.getString(R.string.would_like_to_exchange_seats_with_you, jsonObject.optString("name"))
        findViewById<ImageView>(R.id.iv_no_more_reminders).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.dialog_cancel).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.dialog_confirm).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.dialog_cancel).text =
            activity.getString(R.string.cancel) + "($time)"
        postDelayed(taskProgressRun, 1500)
        // Logs the exchange_pop show event each time the dialog is constructed.
        liveEvent(context, "show", "exchange_pop")
    }

    fun updateTime() {
        time--
        findViewById<FilletTextView>(R.id.dialog_cancel).text =
            mActivity.getString(R.string.cancel) + "($time)"
        // Reaching zero only dismisses; no pkReplyChange is sent when the countdown runs out.
        if (time == 0) {
            dismiss()
        } else {
            postDelayed(taskProgressRun, 1000)
        }
    }

    override fun onClick(v: View) {
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<View>(R.id.iv_no_more_reminders)) {
                // Sends the pre-toggle state (1 if selected, 2 if not) and flips the selection
                // only in the success callback. For example, an unselected box sends 2 and becomes
                // selected after the call succeeds. A failed call leaves the box as it was.
                mainThread(
                    songApi.pkCloseChange(RoomInstance.getInstance().roomId, if (findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected) 1 else 2)
                )
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected =
                            !findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected
                    }, context)
            } else if (v === findViewById<View>(R.id.dialog_cancel)) {
                // Declines the requester's mid with reply code 0. dismiss is called only in the
                // success callback.
                mainThread(
                    songApi.pkReplyChange(RoomInstance.getInstance().roomId, jsonObject.optLong("mid"), 0)
                )
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        dismiss()
                    }, context)
            } else if (v === findViewById<View>(R.id.dialog_confirm)) {
                val map = HashMap<String, Any>()
                // The analytics state is 1 when "no more reminders" is selected, otherwise 2.
                map["state"] = if (findViewById<ImageView>(R.id.iv_no_more_reminders).isSelected) 1 else 2
                liveEvent(context, "click", "confirm_exchange", map)
                // Accepts the swap with reply code 1 for the same mid.
                mainThread(
                    songApi.pkReplyChange(RoomInstance.getInstance().roomId, jsonObject.optLong("mid"), 1)
                )
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        dismiss()
                    }, context)
            }
        }
    }

}
