package com.global.live.ui.chat

import com.global.base.utils.UIUtils

/**
 * Pixel conversion runs once, on first access, and is kept.
 */
private val dp80 by lazy {
    UIUtils.dpToPx(80f)
}
