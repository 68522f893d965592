/*
 * Callback that clears the view's luckyGiftGuideSheet reference when invoked.
 */
package com.global.live.ui.live.view

class ClearLuckyGiftGuide(private val liveView: BaseLiveContentView) : () -> Unit {

    override fun invoke() {
        liveView.luckyGiftGuideSheet = null
    }
}
