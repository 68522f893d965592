/*
 * Returns screen width scaled by 145/375 using integer division, per call.
 */
package com.global.live.ui.live.mic.ktv

import com.global.base.utils.UIUtils

internal object Sw145Function : Function0<Int> {
    override fun invoke(): Int {
        return UIUtils.getScreenWidth() * 145 / 375
    }
}
