package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

/**
 * Scales the screen width by 122/375 using integer math, for example 1080 × 122 = 131760, and
 * 131760 / 375 = 351.
 */
internal object ScreenWidth122Provider : () -> Int {

    override fun invoke(): Int {
        return UIUtils.getScreenWidth() * 122 / 375
    }
}
