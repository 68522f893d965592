/*
 * Accepts an EmptyJson response and does nothing with it.
 */
package com.global.live.ui.family

import com.global.base.json.EmptyJson

internal object FamilyDetailsActivityReadAwardHandler : Function1<EmptyJson, Unit> {
    override fun invoke(json: EmptyJson) {
    }
}
