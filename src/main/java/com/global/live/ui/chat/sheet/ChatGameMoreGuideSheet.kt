/*
 * Shows the game-more guide layout as a centered sheet that closes itself 2000 ms after it is
 * constructed, unless it leaves the window first.
 */
package com.global.live.ui.chat.sheet

import android.app.Activity
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class ChatGameMoreGuideSheet(val activity: Activity) :
    BaseCenterSheet(activity) {

    override fun getLayoutResId(): Int {
        return R.layout.sheet_chat_game_more_guide
    }

    /**
     * Held in a field so the exact same instance can be passed to `removeCallbacks` on detach.
     */
    val dismissRunnable = Runnable {
        dismiss()
    }

    init {
        postDelayed(dismissRunnable, 2000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending auto-dismiss once the sheet is off the window.
        removeCallbacks(dismissRunnable)
    }
}
