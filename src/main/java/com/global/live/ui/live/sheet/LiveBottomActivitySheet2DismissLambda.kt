/*
 * Response callback that ignores its empty payload and only dismisses the host sheet.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson

internal class LiveBottomActivitySheet2DismissLambda(
    private val sheet: LiveBottomActivitySheet2
) : (EmptyJson) -> Unit {
    override fun invoke(it: EmptyJson) {
        sheet.dismiss()
    }
}
