package com.global.live.ui.live.view

/**
 * Lets a plain () -> Unit callback trigger showNewGift on the view.
 * Lets showNewGift be passed wherever a no-argument callback is expected. LiveContentView is a
 * BaseLiveContentView, so it is passed here as well.
 */
internal class ShowNewGiftAction(private val liveView: BaseLiveContentView) : () -> Unit {
    override fun invoke() {
        liveView.showNewGift()
    }

}
