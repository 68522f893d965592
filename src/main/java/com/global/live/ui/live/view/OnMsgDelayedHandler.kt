package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class OnMsgDelayedHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (MsgJson) -> Unit {

    /**
     * Every call queues its message and posts delayedMsgRun again, 60000 ms (60 s) later; each run
     * shows the oldest queued message.
     */
    override fun invoke(msgJson: MsgJson) {
        msgJson.type = type
        liveContentView.delayedMsg = msgJson
        liveContentView.delayedMsgQueue.add(msgJson)
        liveContentView.postDelayed(liveContentView.delayedMsgRun, 60000)
    }
}
