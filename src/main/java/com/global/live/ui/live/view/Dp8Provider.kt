/*
 * Returns 8 dp converted to pixels by UIUtils.dpToPx.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object Dp8Provider : () -> Int {

    override fun invoke(): Int {
        return UIUtils.dpToPx(8f)
    }
}
