/*
 * Shows a bottom sheet while a random PK match runs, with a Lottie animation and a timer label
 * that setWaitTime refreshes. The sheet registers itself under id_wait_invite_sheet and logs a
 * show event as it is built. Only the room owner sees invite_button. Tapping it logs an event
 * chosen by type and calls startRandomPk. On success it runs the startRandomPk callback, closes,
 * and opens RoomPkSheet with the same type; on failure it shows a long toast.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.global.base.download.DownloaderAssets
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class LiveBottomRandomPKSheet(activity: Activity, val type: Int, var startRandomPk: (() -> Unit)?) : BaseBottomSheet(activity), View.OnClickListener {
    val roomApi by lazy { RoomApi() }

    init {
        setViewClick()
        // Tags the sheet with a fixed id so id-based sheet lookups can find this instance.
        setId(R.id.id_wait_invite_sheet)
        // The show event always carries type 1, whatever the constructor's type is.
        liveEvent(context, "show", "inviting_now", hashMapOf<String, Any>().apply {
            put("type", 1)
        })
        // Non-owners lose the button, so only the owner can send the start request.
        if (!RoomInstance.getInstance().isFangzhu()) {
            findViewById<FilletTextView>(R.id.invite_button).visibility = View.GONE
        }
        DownloaderAssets.loadAndStartLottie(context, findViewById<SafeLottieAnimationView>(R.id.iv_random_pk), 10006)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_random_pk
    }

    private fun setViewClick() {
        findViewById<FilletTextView>(R.id.invite_button).setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0) {
            findViewById<FilletTextView>(R.id.invite_button) -> {

                // A type of 0 logs "inviting_reject" with status 1. Any other type logs
                // "qualifying_match" with status "close".
                liveEvent(context, "click", if (type == 0) "inviting_reject" else "qualifying_match", hashMapOf<String, Any>().apply {
                    if (type == 0) {
                        put("status", 1)
                    } else {
                        put("status", "close")
                    }
                })
                // The callback runs before dismiss, and RoomPkSheet is built from mActivity after
                // the sheet closes. On error the throwable is handed to the long toast.
                roomApi.startRandomPk(RoomInstance.getInstance().roomId, 1, type).mainThread().compose(bindUntilEvent()).subscribe({
                    startRandomPk?.invoke()
                    dismiss()
                    RoomPkSheet(mActivity, type).showOption()
                }, {
                    ToastUtil.showLENGTH_LONG(it)
                })
            }
        }
    }

    /**
     * The caller's string is inserted unchanged. For example, "15" produces the Pk_ramdom text
     * followed by "(15s)".
     */
    fun setWaitTime(time: String) {
        findViewById<FilletTextView>(R.id.tv_invite_time).text = resources.getString(R.string.Pk_ramdom) + "(" + time + "s)"
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }
}
