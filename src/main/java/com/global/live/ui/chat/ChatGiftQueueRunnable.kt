/*
 * Polls the gift message view every 100 ms, checking its queue only while the activity is resumed,
 * and always reposts itself.
 */
package com.global.live.ui.chat

import com.global.live.app.R
import com.global.live.ui.live.view.ChatGiftMsgView

class ChatGiftQueueRunnable(private val mActivity: ChatGroupActivity) : Runnable {

    override fun run() {
        if (mActivity.isResume) {
            mActivity.findViewById<ChatGiftMsgView>(R.id.chat_gift_view).checkQueue()
        }
        mActivity.findViewById<ChatGiftMsgView>(R.id.chat_gift_view).postDelayed(this, 100)
    }
}
