/*
 * Returns 14 dp converted to pixels by UIUtils.dpToPx on each call.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object LiveBulletViewDp14 : () -> Int {
    override fun invoke(): Int = UIUtils.dpToPx(14f)
}
