/*
 * Detects vendor systems: MIUI by a system property read through reflection on the hidden
 * SystemProperties class, Flyme by the build display string.
 */
package com.solvevio.rom

import android.os.Build

/**
 * Which vendor system the device runs.
 */
object ROM {

    @JvmStatic
    fun isMIUI(): Boolean = !systemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    @JvmStatic
    fun isFlyme(): Boolean = Build.DISPLAY?.contains("Flyme", ignoreCase = true) == true

    private fun systemProperty(key: String): String? {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            clazz.getMethod("get", String::class.java).invoke(null, key) as? String
        } catch (e: Exception) {
            // Any reflection failure counts as no property, so isMIUI gives false.
            null
        }
    }
}
