package com.global.live.ui.chat

import com.global.live.app.R
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.ReportUtils
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import org.json.JSONObject

class ChatActivitySheetClickListener internal constructor(private val activity: ChatActivity) :
    BaseSelectBottomSheet.OnSheetItemClickListener {
    override fun onSheetItemClicked(tag: Int, json: JSONObject?) {
        // Tags are string resource ids; any other tag does nothing.
        when (tag) {
            R.string.Profile -> {
                // Without a session or x_other, the id falls back to 0L.
                UserDetails3Activity.open(
                    activity,
                    activity.getSession()?.x_other?.id ?: 0L,
                    2
                )
            }
            R.string.Block -> {
                activity.onBlock()
            }
            R.string.Unblock -> {
                activity.unblock()
            }
            R.string.Report -> {
                // Same 0L fallback as Profile when no other user is available.
                ReportUtils.report(
                    activity,
                    "user",
                    activity.getSession()?.x_other?.id ?: 0L
                )
            }
        }
    }
}
