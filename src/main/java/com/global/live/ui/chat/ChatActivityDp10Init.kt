package com.global.live.ui.chat

import com.global.base.utils.UIUtils

/**
 * Converted to pixels once on first access, then reused afterward.
 */
private val dp10 by lazy {
    UIUtils.dpToPx(10f)
}
