package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

/**
 * Asks the host to confirm that switching the room type ends the running turntable. Confirm runs
 * the closeRoom callback and leaves the sheet open; the caller dismisses it once the switch
 * succeeds. Cancel only dismisses.
 */
class CloseTurntableSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {

    private var closeRoom: (() -> Unit)? = null

    init {
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
    }

    fun setCloseRoom(closeRoom: () -> Unit) {
        this.closeRoom = closeRoom
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_close_turntable

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> closeRoom?.invoke()
            R.id.tv_cancel -> dismiss()
        }
    }
}
