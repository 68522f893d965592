package com.global.live.utils

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to px with these resources' display metrics.
 */
fun Resources.dip2px(dp: Number): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics)
