/*
 * Returns 60 dp converted to pixels by UIUtils.dpToPx.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object Dp60Provider : () -> Int {

    override fun invoke(): Int {
        return UIUtils.dpToPx(60f)
    }
}
