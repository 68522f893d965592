package com.global.live.ui.gift

/**
 * Forwards each received count to the wrapped sheet's setCount.
 */
private class SendGiftCountCallback(private val sheet: LiveGiftSheet) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        sheet.setCount(p1)
    }
}
