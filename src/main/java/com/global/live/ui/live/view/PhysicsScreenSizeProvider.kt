/*
 * Supplier that returns UIUtils.getPhysicsScreenSize() again on each call.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object PhysicsScreenSizeProvider : () -> Float {

    override fun invoke(): Float {
        return UIUtils.getPhysicsScreenSize()
    }
}
