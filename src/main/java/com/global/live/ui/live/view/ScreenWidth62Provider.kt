package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

/**
 * Scales the screen width by 62/375 using integer math, for example 1080 × 62 = 66960, and 66960 /
 * 375 = 178.
 */
internal object ScreenWidth62Provider : () -> Int {

    override fun invoke(): Int {
        return UIUtils.getScreenWidth() * 62 / 375
    }
}
