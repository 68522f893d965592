/*
 * Wraps a blind-card gift bullet payload in a new MsgJson and tags it with the type given at
 * construction. The wrapped message is appended to the room's liveBulletView, and the payload
 * itself is not changed.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LiveBlindCardGiftBulletMesJson
import com.global.base.json.live.MsgJson

internal class OnMsgBlindCardGiftHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (LiveBlindCardGiftBulletMesJson) -> Unit {

    override fun invoke(contentJson: LiveBlindCardGiftBulletMesJson) {
        val json = MsgJson()
        json.liveBlindCardGiftBulletMesJson = contentJson
        json.type = type
        liveContentView.liveBulletView.addMsg(json)
    }
}
