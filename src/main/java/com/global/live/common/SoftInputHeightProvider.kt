package com.global.live.common

import com.global.live.background.AppInstances

// Reads the stored soft keyboard height
object SoftInputHeightProvider : Function0<Int> {
    override fun invoke(): Int {
        // Gives 0 when no height has been stored yet under this key.
        return AppInstances.getCommonPreference().getInt("key_soft_height", 0)
    }
}
