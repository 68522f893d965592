/*
 * Returns UIUtils.getPhysicsScreenSize() as a Float, read again on every call.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object LiveContentView_newPhysicsScreenSize : Function0<Float> {
    override fun invoke()= UIUtils.getPhysicsScreenSize()
}
