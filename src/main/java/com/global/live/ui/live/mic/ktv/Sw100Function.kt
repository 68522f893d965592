/*
 * Returns screen width scaled by 100/375 using integer division, per call.
 */
package com.global.live.ui.live.mic.ktv

import com.global.base.utils.UIUtils

internal object Sw100Function : Function0<Int> {
    override fun invoke(): Int {
        return UIUtils.getScreenWidth() * 100 / 375
    }
}
