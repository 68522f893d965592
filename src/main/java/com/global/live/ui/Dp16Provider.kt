/*
 * Supplies 16dp converted to pixels, recomputed through UIUtils on each call.
 */
package com.global.live.ui

import com.global.base.utils.UIUtils

internal object Dp16Provider : (() -> Int) {
    override fun invoke(): Int {
        return UIUtils.dpToPx(16f)
    }
}
