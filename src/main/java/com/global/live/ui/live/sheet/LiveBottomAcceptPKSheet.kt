/*
 * Shows a bottom sheet that invites the user to a PK, showing both avatars, and sends the answer
 * to the room API. On creation it starts MyTimer, which updates the refuse button's countdown
 * label each second. When that countdown ends, the timer dismisses the sheet without sending any
 * answer. Accept and refuse each call reportPKInvite with the invite id and a code, dismiss the
 * sheet on success, and log a click event. The type parameter is logged as "from" and decides
 * whether the rank icon is shown.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.InvitePkJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView

class LiveBottomAcceptPKSheet(
        activity: Activity,
        val invite: InvitePkJson,
        val data: MemberJson,
        val type: Int) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Created lazily, only when a button is tapped.
     */
    val roomApi: RoomApi by lazy { RoomApi() }
    /**
     * The timer clears this field when it dismisses the sheet.
     */
    var timer: MyTimer? = null

    override fun getLayoutResId(): Int? = R.layout.sheet_live_accept_pk

    init {
        setViewClick()
        findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(data)
        findViewById<LiveAvatarView>(R.id.avatar_view1).setAvatar(invite.invite_member)
        findViewById<FilletTextView>(R.id.invited_name).text = invite.invite_member?.name

        timer = MyTimer()
        postDelayed(timer, 0)

        // Gives the sheet a fixed id from the resources.
        setId(R.id.id_pk_accept)
        val event: MutableMap<String, Any> = HashMap()
        event["from"] = type
        context.liveEvent("show", "invitation_window", event)

        // The rank icon is shown only when type is 1 and is hidden for any other value.
        if (type == 1) {
            findViewById<FilletLabelLayout>(R.id.icon_rank).visibility = View.VISIBLE
        } else {
            findViewById<FilletLabelLayout>(R.id.icon_rank).visibility = View.GONE
        }
    }

    private fun setViewClick() {
        findViewById<FilletTextView>(R.id.accept_button).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.refuse_button).setOnClickListener(this)
    }

    /**
     * Returning true consumes every touch the sheet receives.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    /**
     * Buttons are matched by comparing the clicked view with the views found by id.
     */
    override fun onClick(v: View?) {
        val event: MutableMap<String, Any?>
        when (v) {
            findViewById<FilletTextView>(R.id.accept_button) -> {
                // 0 accepts the invitation
                roomApi.reportPKInvite(invite.invite_id, 0)
                        .mainThread()
                        .compose(RxLifecycleUtil.bindUntilEvent(context))
                        .progressSubscribe({
                    dismiss()
                })
                event = HashMap()
                event["type"] = 1
                event["from"] = type
                event["origin"] = invite.origin
                context.liveEvent("click", "invitation_window", event)
            }
            findViewById<FilletTextView>(R.id.refuse_button) -> {
                // 1 refuses the invitation
                roomApi.reportPKInvite(invite.invite_id, 1)
                        .mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
                        .subscribe({
                    dismiss()
                }, { throwable: Throwable ->
                    val message = throwable.message
                    ToastUtil.showLENGTH_SHORT(message)
                })
                event = HashMap()
                event["type"] = 2
                event["from"] = type
                context.liveEvent("click", "invitation_window", event)
            }
        }
    }

    /**
     * The label counts down from 14s on the first run, which happens at once, to 1s about 13
     * seconds later. On that run time falls to 0 and the sheet closes.
     */
    inner class MyTimer : Runnable {
        var time = 14
        override fun run() {
            findViewById<FilletTextView>(R.id.refuse_button).text = resources.getString(R.string.Refuse) + "(" + time + "s)"
            time--
            if (time < 1) {
                removeCallbacks(this)
                timer = null
                dismiss()
            } else {
                postDelayed(this, 1000)
            }
        }

    }
}
