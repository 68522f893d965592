package com.global.live.ui.chat

import com.global.live.app.R
import com.global.live.ui.live.view.ChatGiftMsgView

class ChatActivityGiftQueueRunnable internal constructor(private val activity: ChatActivity) : Runnable {
    override fun run() {
        if (activity.isResume) {
            activity.findViewById<ChatGiftMsgView>(R.id.chat_gift_view).checkQueue()
        }
        // Reposts every 100 ms even when not resumed; only the queue check depends on isResume.
        activity.findViewById<ChatGiftMsgView>(R.id.chat_gift_view).postDelayed(this, 100)
    }

}
