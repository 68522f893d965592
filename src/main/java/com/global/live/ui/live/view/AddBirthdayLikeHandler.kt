/*
 * Stateless callback that takes an EmptyJson result and does nothing with it.
 */
package com.global.live.ui.live.view

import com.global.base.json.EmptyJson

internal object AddBirthdayLikeHandler : (EmptyJson) -> Unit {

    override fun invoke(emptyJson: EmptyJson) {

    }
}
