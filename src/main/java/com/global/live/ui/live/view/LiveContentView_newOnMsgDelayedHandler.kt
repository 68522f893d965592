package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class LiveContentView_newOnMsgDelayedHandler(
    private val type: Int,
    private val view: LiveContentView_new
) : Function1<MsgJson, Unit> {
    override fun invoke(msgJson: MsgJson)  {
        msgJson.type = type
        // Queues the message, then schedules delayedMsgRun one minute (60000 ms) later.
        this.view.delayedMsg = msgJson
        this.view.delayedMsgQueue.add(msgJson)
        this.view.postDelayed(this.view.delayedMsgRun, 60000)
    }

}
