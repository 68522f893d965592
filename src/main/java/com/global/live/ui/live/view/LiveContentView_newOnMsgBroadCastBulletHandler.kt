/*
 * Wraps each broadcast bullet payload in a new MsgJson and tags it with the type given at
 * construction. The message is then added to liveBulletView alongside the other bullet messages.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LiveBroadCastBulletMesJson
import com.global.base.json.live.MsgJson

internal class LiveContentView_newOnMsgBroadCastBulletHandler(
    private val type: Int,
    private val view: LiveContentView_new
) : Function1<LiveBroadCastBulletMesJson, Unit> {
    override fun invoke(liveBroadCastBulletMesJson: LiveBroadCastBulletMesJson)  {
        val json = MsgJson()
        json.liveBroadCastBulletMesJson = liveBroadCastBulletMesJson
        json.type = type
        this.view.liveBulletView.addMsg(json)
    }

}
