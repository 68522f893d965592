package com.global.base.span

import android.graphics.Color
import android.text.style.ForegroundColorSpan

/**
 * Text color given as "#RRGGBB" or "#AARRGGBB".
 */
class ColorSpan(color: String) : ForegroundColorSpan(Color.parseColor(color))
