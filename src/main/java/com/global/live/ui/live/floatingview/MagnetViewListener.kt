package com.global.live.ui.live.floatingview

/** Events of the floating room button. */
interface MagnetViewListener {
    fun onRemove(magnetView: FloatingMagnetView?)

    fun onClick(magnetView: FloatingMagnetView?)
}
