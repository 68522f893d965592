package com.global.live.ui.user.compose

import com.global.live.ui.user.viewmodel.EditInfoViewModel

/**
 * The "add your labels" chip: opens the tag editor like a tap on a tag does.
 */
internal fun ItemTagClick(viewModel: EditInfoViewModel) {
    viewModel.tageClick?.invoke()
}
