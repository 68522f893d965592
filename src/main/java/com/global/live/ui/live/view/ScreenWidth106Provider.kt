package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

/**
 * Scales the screen width by 106/375 using integer math, for example 1080 × 106 = 114480, and
 * 114480 / 375 = 305.
 */
internal object ScreenWidth106Provider : () -> Int {

    override fun invoke(): Int {
        return UIUtils.getScreenWidth() * 106 / 375
    }
}
