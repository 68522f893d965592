/*
 * Shows a bottom sheet for an incoming PK ad request, filled with the invite's avatar and name,
 * and sends an accept (1) or refuse (0) reply through RoomApi. The sheet posts a MyTimer runnable
 * on its own view, and it counts down from invite.count_down once a second, rewriting the refuse
 * label and dismissing the sheet when time runs out. The timer field is shared by init, MyTimer
 * and onDetachedFromWindow. Each outcome logs an "application_page" event whose type is 0 for
 * accept, 1 for refuse and 2 for timeout.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkRoomAdRequestJson
import com.global.base.utils.RxLifecycleUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import com.global.live.room.R

/**
 * PK广告邀请
 */
class LiveBottomAdRequestPKSheet(
    activity: Activity,
    val invite: PkRoomAdRequestJson
) :
    BaseBottomSheet(activity), View.OnClickListener {

    var timer: MyTimer? = null
    val roomApi by lazy {
        RoomApi()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_ad_request_pk;
    }

    init {
        setViewClick();
        findViewById<AvatarView>(R.id.avatar_view).setAvatar(invite.avatar)
        findViewById<FilletTextView>(R.id.invited_name).text = invite.name
        // A null count_down becomes 0, so the first tick shows "(0s)", drops time to -1 and
        // dismisses at once.
        timer = MyTimer(invite.count_down ?: 0)
        // With a zero delay the first tick runs on the next pass of the message queue, so the
        // label shows the full count almost immediately.
        postDelayed(timer, 0)
        setId(R.id.id_pk_accept)
        liveEvent(
            context, "show", "application_page", hashMapOf(
                "host_id" to HiyaBase.mid,
                "administrator_id" to invite.mid
            )
        )
    }

    private fun setViewClick() {
        findViewById<FilletTextView>(R.id.accept_button).setOnClickListener(this);
        findViewById<FilletTextView>(R.id.refuse_button).setOnClickListener(this);
    }

    override fun onClick(v: View?) {
        if (v == findViewById<FilletTextView>(R.id.accept_button)) {
            // A null invite mid or room id is sent as 0, and the room id string is converted with
            // toInt before the reply is sent.
            roomApi.pkReplyAd(invite.mid?:0, RoomInstance.getInstance().roomId?.toInt()?:0, 1).mainThread().compose(
                RxLifecycleUtil.bindUntilEvent(context)
            ).progressSubscribe({
                liveEvent(
                    context, "click", "application_page", hashMapOf(
                        "type" to 0,
                        "host_id" to HiyaBase.mid,
                        "administrator_id" to invite.mid
                    )
                )
                // On accept, every open LiveBottomAdRequestPKSheet in the activity is dismissed,
                // while refuse dismisses only this sheet.
                BaseParentSheet.getSheetViews(mActivity).forEach {
                    if (it is LiveBottomAdRequestPKSheet) {
                        it.dismiss()
                    }
                }
            })
        } else if (v == findViewById<FilletTextView>(R.id.refuse_button)) {
            roomApi.pkReplyAd(invite.mid?:0, RoomInstance.getInstance().roomId?.toInt()?:0, 0).mainThread().compose(
                RxLifecycleUtil.bindUntilEvent(context)
            ).progressSubscribe({
                dismiss()
                liveEvent(
                    context, "click", "application_page", hashMapOf(
                        "type" to 1,
                        "host_id" to HiyaBase.mid,
                        "administrator_id" to invite.mid
                    )
                )
            })
        }
    }

    override fun onDetachedFromWindow() {
        // Removing the pending callback stops a queued tick from running against a detached view.
        removeCallbacks(timer)
        timer = null
        super.onDetachedFromWindow()
    }

    /**
     * Returning true consumes every touch, so taps on the sheet never reach the views behind it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }


    inner class MyTimer(var time: Int = 30) : Runnable {

        override fun run() {
            findViewById<FilletTextView>(R.id.refuse_button).text =
                resources.getString(R.string.Refuse) + "(" + time + "s)"
            // The label shows the value before the decrement. With time 3 the ticks show 3s, 2s
            // and 1s, and on the third tick time reaches 0 and the sheet closes about two seconds
            // after the first tick.
            --time
            if (time < 1) {
                removeCallbacks(timer)
                timer = null
                dismiss()
                liveEvent(
                    context, "click", "application_page", hashMapOf(
                        "type" to 2,
                        "host_id" to HiyaBase.mid,
                        "administrator_id" to invite.mid
                    )
                )
            } else {
                postDelayed(this, 1000)
            }
        }

    }
}
