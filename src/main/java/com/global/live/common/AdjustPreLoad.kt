/*
 * Forwards a device code string to the controller's preLoad method.
 */
package com.global.live.common

/**
 * adjust预加载设备码
 */
internal class AdjustPreLoad(private val controller: AppController) : (String) -> Unit {
    override fun invoke(it: String) {
        controller.preLoad(it)
    }
}
