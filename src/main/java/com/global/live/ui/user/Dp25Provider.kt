/*
 * Each invoke() returns UIUtils.dpToPx(25f), computed again on every call.
 */
package com.global.live.ui.user

import com.global.base.utils.UIUtils

internal object Dp25Provider : Function0<Int> by { UIUtils.dpToPx(25f) }
