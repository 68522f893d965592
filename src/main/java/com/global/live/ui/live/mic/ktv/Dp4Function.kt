/*
 * Supplies 4 dp converted to pixels on each call.
 */
package com.global.live.ui.live.mic.ktv

import com.global.base.utils.UIUtils

internal object Dp4Function : Function0<Int> {
    override fun invoke(): Int {
        return UIUtils.dpToPx(4f)
    }
}
