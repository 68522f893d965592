package com.global.base.utils

import android.graphics.Color

object ColorUtils {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the "#" may be missing). Null or malformed text gives
     * defaultColor (transparent unless given) instead of throwing.
     */
    @JvmStatic
    @JvmOverloads
    fun parseColor(color: String?, defaultColor: Int = Color.TRANSPARENT): Int {
        if (color.isNullOrBlank()) return defaultColor
        val value = color.trim()
        return try {
            Color.parseColor(if (value.startsWith("#")) value else "#$value")
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    /**
     * Blends each ARGB channel from startColor (fraction 0) to endColor (fraction 1).
     */
    @JvmStatic
    fun evaluate(fraction: Float, startColor: Int, endColor: Int): Int {
        val a = Color.alpha(startColor) + ((Color.alpha(endColor) - Color.alpha(startColor)) * fraction).toInt()
        val r = Color.red(startColor) + ((Color.red(endColor) - Color.red(startColor)) * fraction).toInt()
        val g = Color.green(startColor) + ((Color.green(endColor) - Color.green(startColor)) * fraction).toInt()
        val b = Color.blue(startColor) + ((Color.blue(endColor) - Color.blue(startColor)) * fraction).toInt()
        return Color.argb(a, r, g, b)
    }
}
