package com.global.live.ui.live.view

/**
 * Lets a plain () -> Unit callback trigger showNewGift on the view.
 */
internal class ShowNewGiftAction(private val liveView: BaseLiveContentView) : () -> Unit {
    override fun invoke() {
        liveView.showNewGift()
    }

}
