/*
 * Gives 14 dp as float pixels via UIUtils.dpToPxF, recomputed on each call.
 */
package com.global.live.ui.family

import com.global.base.utils.UIUtils

internal object FamilyDetailsActivityDpf14 : Function0<Float> {
    override fun invoke(): Float = UIUtils.dpToPxF(14f)
}
