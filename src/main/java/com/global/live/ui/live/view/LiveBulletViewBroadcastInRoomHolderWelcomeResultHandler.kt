/*
 * Accepts an optional EmptyJson result as a one-argument function and ignores it.
 */
package com.global.live.ui.live.view

import com.global.base.json.EmptyJson

internal object LiveBulletViewBroadcastInRoomHolderWelcomeResultHandler : Function1<EmptyJson?, Unit> {
    override fun invoke(json: EmptyJson?) {
    }
}
