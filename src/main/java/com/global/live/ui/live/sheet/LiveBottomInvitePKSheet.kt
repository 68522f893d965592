/*
 * Shows a waiting sheet while a PK invitation to the member in `data` is pending, with the
 * member's avatar, name and a 15-second countdown. A `MyTimer` runnable posted on this view
 * updates the countdown once per second. When it runs out, or a `RefusePKInviteEvent` arrives over
 * EventBus while the sheet is attached, `changeSheetView` stops the timer and turns the button
 * into an "ok" button. Before that switch, the button sends `invitePk` and opens `RoomPkSheet` on
 * success.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.event.RefusePKInviteEvent
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveBottomInvitePKSheet(activity: Activity, val data: MemberJson) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Created lazily, so no `RoomApi` is built unless the button is clicked.
     */
    val roomApi by lazy {
        RoomApi()
    }

    /**
     * Holds the countdown runnable that is currently posted, so `changeSheetView` can remove it;
     * it is null once the countdown has been stopped.
     */
    var timer: MyTimer? = null


    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_invite_pk
    }

    init {
        setViewClick()
        findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(data)
        findViewById<FilletTextView>(R.id.invite_name).text = data.name
        findViewById<FilletTextView>(R.id.invite_time).text = resources.getString(R.string.Inviting, "15")
        // `apply` stores the runnable in `timer` before it is posted, and the zero delay runs the
        // first tick on the next pass of the view's message queue.
        postDelayed(MyTimer().apply { timer = this }, 0)
        // Gives the sheet view the id `id_wait_invite_sheet`, so it can be found by that id in the
        // view hierarchy.
        id = R.id.id_wait_invite_sheet
        liveEvent(context, "show", "inviting_now", hashMapOf<String, Any>().also {
            it["type"] = 2
        })
    }

    private fun setViewClick() {
        findViewById<FilletTextView>(R.id.invite_button).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // Matches the clicked view by identity against the button looked up by id.
        when (v) {
            findViewById<FilletTextView>(R.id.invite_button) -> {
                // On success, opens `RoomPkSheet` with 0 and closes this sheet; on failure, it
                // only toasts the error and the sheet stays open. The subscription is bound to the
                // context's lifecycle.
                roomApi.invitePk(data.id.toInt(), 1, 0).mainThread().
                compose(RxLifecycleUtil.bindUntilEvent(context)).subscribe({
                    RoomPkSheet(mActivity, 0).showOption()
                    dismiss()
                }, {
                    ToastUtil.showLENGTH_SHORT(it.message)
                });
                // Logged as soon as the button is clicked, before the request has any result.
                liveEvent(context, "click", "inviting_reject", hashMapOf<String, Any>().also {
                    it["status"] = 2
                })
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun changeSheetView(refuse: Boolean) {
        // Stops any pending tick, so the countdown cannot overwrite the final text set below.
        removeCallbacks(timer)
        timer = null
        val layoutParams =
            findViewById<FilletTextView>(R.id.invite_time).layoutParams as LinearLayout.LayoutParams
        // Moves the text 10dp below the item above it, and the button below gets 42dp, to lay out
        // the finished state.
        layoutParams.setMargins(0, UIUtils.dpToPx(10f), 0, 0)
        findViewById<FilletTextView>(R.id.invite_time).layoutParams = layoutParams

        findViewById<FilletTextView>(R.id.invite_time).text =
            resources.getString(if (refuse) R.string.Refuse_Invite else R.string.No_respose_pk)
        val layoutParams1 =
            findViewById<FilletTextView>(R.id.invite_button).layoutParams as LinearLayout.LayoutParams
        layoutParams1.setMargins(0, UIUtils.dpToPx(42f), 0, 0)
        findViewById<FilletTextView>(R.id.invite_button).layoutParams = layoutParams1
        findViewById<FilletTextView>(R.id.invite_button).text = resources.getString(R.string.ok)
        // Replaces this sheet's `onClick` as the button listener, so `invitePk` can no longer be
        // sent from this sheet. From now on the button only dismisses the sheet and opens
        // `RoomPkSheet` with 0.
        findViewById<FilletTextView>(R.id.invite_button).setOnClickListener {
            dismiss()
            RoomPkSheet(context as Activity, 0).showOption()
        }
    }


    // Counts the invite down once per second and switches to the "no response" view when it runs out
    inner class MyTimer : Runnable {
        /**
         * Starts at 15 to match the "15" set in `init`.
         */
        var time = 15

        @SuppressLint("SetTextI18n")
        override fun run() {
            findViewById<FilletTextView>(R.id.invite_time).text =
                resources.getString(R.string.Inviting, time.toString())
            // Trace: the first run shows 15 and leaves 14; the run that shows 1 leaves 0, which is
            // below 1. That tick switches to the "no response" view instead of posting again, so
            // "1" is replaced at once.
            time--
            if (time < 1) changeSheetView(false)
            else postDelayed(this, 1000)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached and unregistered on detach, so refusals arrive only while
        // the sheet is on screen.
        EventBus.getDefault().register(this)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refusePKInvite(event: RefusePKInviteEvent) {
        changeSheetView(true)
    }

    // Consumes all touches so the sheet cannot be dismissed by touch
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

}
