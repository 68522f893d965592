/*
 * Turns the view model's optional tageClick callback into a no-argument function; a null callback
 * makes the click do nothing.
 */
package com.global.live.ui.user.compose

import com.global.live.ui.user.viewmodel.EditInfoViewModel

internal class ItemTagTageClick(
        private val viewModel: EditInfoViewModel
) : Function0<Unit> {

    override fun invoke() = click()

    private fun click() {
        viewModel.tageClick?.invoke()
    }
}
