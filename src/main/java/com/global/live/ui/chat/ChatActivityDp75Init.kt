package com.global.live.ui.chat

import com.global.base.utils.UIUtils

/**
 * Lazily converted on first use; later reads reuse the stored pixels.
 */
private val dp75 by lazy {
    UIUtils.dpToPx(75f)
}
