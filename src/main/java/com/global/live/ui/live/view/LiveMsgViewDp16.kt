/*
 * Supplies 16dp converted to pixels as a function, recomputed on each call.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

object LiveMsgViewDp16 : () -> Int {

    override fun invoke(): Int = UIUtils.dpToPx(16f)
}
