/*
 * Wraps a broadcast bullet payload in a new MsgJson and tags it with the type given at
 * construction. The wrapped message is appended to liveBulletView, and the payload is left
 * unmodified.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LiveBroadCastBulletMesJson
import com.global.base.json.live.MsgJson

internal class OnMsgBroadCastBulletHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (LiveBroadCastBulletMesJson) -> Unit {

    override fun invoke(contentJson: LiveBroadCastBulletMesJson) {
        val json = MsgJson()
        json.liveBroadCastBulletMesJson = contentJson
        json.type = type
        liveContentView.liveBulletView.addMsg(json)
    }
}
