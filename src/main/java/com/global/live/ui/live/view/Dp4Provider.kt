/*
 * Returns 4 dp converted to pixels by UIUtils.dpToPx.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object Dp4Provider : () -> Int {

    override fun invoke(): Int {
        return UIUtils.dpToPx(4f)
    }
}
