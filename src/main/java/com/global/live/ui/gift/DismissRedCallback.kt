/*
 * Accepts an EmptyJson result and does nothing with it.
 */
package com.global.live.ui.gift

import com.global.base.json.EmptyJson

private object DismissRedCallback : (EmptyJson) -> Unit {
    override fun invoke(p1: EmptyJson) {}
}
