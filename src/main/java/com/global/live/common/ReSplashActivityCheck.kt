/*
 * Returns true only when the given context is a ReSplashActivity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.ReSplashActivity

/**
 * ReSplashActivity检测
 */
internal object ReSplashActivityCheck : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is ReSplashActivity
    }
}
