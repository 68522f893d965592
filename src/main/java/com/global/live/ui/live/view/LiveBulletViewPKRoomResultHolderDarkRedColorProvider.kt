/*
 * Returns a color int parsed from a fixed hex string via ColorUtils.parseColor.
 */
package com.global.live.ui.live.view

import com.global.base.utils.ColorUtils

internal object LiveBulletViewPKRoomResultHolderDarkRedColorProvider : () -> Int {
    override fun invoke(): Int = ColorUtils.parseColor("#A20B0B")
}
