/*
 * Supplies 47 dp converted to pixels, recomputed on every invoke.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object PkRoomViewDp47 : () ->Int{
    override fun invoke(): Int {
        return UIUtils.dpToPx(47f)
    }
}
