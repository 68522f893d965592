/*
 * Stamps each incoming MsgJson with the fixed type and passes that same object to live_fly_view's
 * onEnter.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class LiveContentView_newOnFlyBullet(
    private val type: Int,
    private val view: LiveContentView_new
) : Function1<MsgJson, Unit> {
    override fun invoke(msgJson: MsgJson)  {
        msgJson.type = type
        this.view.live_fly_view.onEnter(msgJson)
    }

}
