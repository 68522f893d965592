package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class OnMsgDelayedHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (MsgJson) -> Unit {

    /**
     * Only the latest message is kept in delayedMsg, but every call posts delayedMsgRun again,
     * 60000 ms (60 s) later.
     */
    override fun invoke(msgJson: MsgJson) {
        msgJson.type = type
        liveContentView.delayedMsg = msgJson
        liveContentView.postDelayed(liveContentView.delayedMsgRun, 60000)
    }
}
