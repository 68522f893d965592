/*
 * Overwrites the incoming MsgJson's type with the type given at construction, then appends the
 * same object to liveBulletView.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class OnMsgBulletSecondHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (MsgJson) -> Unit {

    override fun invoke(msgJson: MsgJson) {
        msgJson.type = type
        liveContentView.liveBulletView.addMsg(msgJson)
    }
}
