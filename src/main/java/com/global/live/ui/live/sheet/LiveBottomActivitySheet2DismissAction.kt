/*
 * No-argument callback that only dismisses the host sheet.
 */
package com.global.live.ui.live.sheet

internal class LiveBottomActivitySheet2DismissAction(
    private val sheet: LiveBottomActivitySheet2
) : () -> Unit {
    override fun invoke() {
        sheet.dismiss()
    }
}
