package com.global.live.ui.live.view

internal class ShowNewGiftAction(private val liveContentView: LiveContentView) : () -> Unit {

    /**
     * Lets showNewGift be passed wherever a no-argument callback is expected.
     */
    override fun invoke() {
        liveContentView.showNewGift()
    }
}
