/*
 * Bottom sheet for injecting a test room message. It reads a numeric type and a content string,
 * dismisses itself, and 3000 ms later delivers the message to `RoomInstance.onNewMsg` through the
 * heart manager's handler.
 */
package com.global.live.ui.test

import android.app.Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.test.adapter.LiveLogAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_send_msg.view.*

class LiveSendMsgBottomSheet(activity: Activity) : BaseBottomSheet(activity) {
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_send_msg
    }

    var adapter = LiveLogAdapter(activity)

    init {
        tv_send_msg.setOnClickListener {
            // An empty type or content returns without dismissing, so the user can fill in the
            // fields.
            if (et_send_type.text?.length?:0<=0) {
                return@setOnClickListener
            }
            if (et_send_content.text?.length?:0<=0) {
                return@setOnClickListener
            }
            // Text that is not an integer or is out of Int range is not sent.
            val type = et_send_type.text.toString().toIntOrNull() ?: return@setOnClickListener
            val content = et_send_content.text.toString()
            // The delay outlasts `dismiss()`, and the timestamp is taken when the message is
            // delivered rather than when it is sent.
            RoomHeartManager.getInstance().mHandler.postDelayed({
                RoomInstance.getInstance().onNewMsg(type, content, System.currentTimeMillis())
            }, 3000)
            dismiss()
        }
    }
}
