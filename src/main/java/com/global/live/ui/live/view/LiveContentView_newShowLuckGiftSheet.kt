/*
 * No-argument callback that calls showNewGift on the view each time it runs.
 */
package com.global.live.ui.live.view

internal class LiveContentView_newShowLuckGiftSheet(
    private val view: LiveContentView_new
) : Function0<Unit> {
    override fun invoke()  {
        this.view.showNewGift()
    }
}
