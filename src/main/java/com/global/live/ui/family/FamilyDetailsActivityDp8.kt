/*
 * Gives 8 dp as whole pixels via UIUtils.dpToPx, recomputed on each call.
 */
package com.global.live.ui.family

import com.global.base.utils.UIUtils

internal object FamilyDetailsActivityDp8 : Function0<Int> {
    override fun invoke(): Int = UIUtils.dpToPx(8f)
}
