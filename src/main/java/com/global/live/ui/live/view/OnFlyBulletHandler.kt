/*
 * Overwrites each incoming MsgJson's type with the type given at construction, then passes the
 * message to live_fly_view.onEnter.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class OnFlyBulletHandler(
    private val type: Int,
    private val liveContentView: LiveContentView
) : (MsgJson) -> Unit {

    override fun invoke(msgJson: MsgJson) {
        msgJson.type = type
        liveContentView.live_fly_view.onEnter(msgJson)
    }
}
