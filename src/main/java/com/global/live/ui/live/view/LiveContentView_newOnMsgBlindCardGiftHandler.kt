/*
 * Wraps each blind-card gift bullet payload in a new MsgJson and tags it with the type given at
 * construction. The message is then added to liveBulletView, so the bullet list receives one
 * uniform message kind.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LiveBlindCardGiftBulletMesJson
import com.global.base.json.live.MsgJson

internal class LiveContentView_newOnMsgBlindCardGiftHandler(
    private val type: Int,
    private val view: LiveContentView_new
) : Function1<LiveBlindCardGiftBulletMesJson, Unit> {
    override fun invoke(liveBlindCardGiftBulletMesJson: LiveBlindCardGiftBulletMesJson) {
        val json = MsgJson()
        json.liveBlindCardGiftBulletMesJson = liveBlindCardGiftBulletMesJson
        json.type = type
        this.view.liveBulletView.addMsg(json)
    }
}
