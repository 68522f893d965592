/*
 * Overwrites the incoming MsgJson's type with the constructor type, changing the caller's object,
 * then adds it to liveBulletView.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class LiveContentView_newOnMsgBulletHandler(
    private val type: Int,
    private val view: LiveContentView_new
) : Function1<MsgJson, Unit> {
    override fun invoke(msgJson: MsgJson)  {
        msgJson.type = type
        this.view.liveBulletView.addMsg(msgJson)
    }

}
