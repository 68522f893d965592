package com.global.live.ui.chat

import com.global.base.utils.UIUtils

/**
 * Pixel value computed lazily on first read and then cached.
 */
private val dp44 by lazy {
    UIUtils.dpToPx(44f)
}
