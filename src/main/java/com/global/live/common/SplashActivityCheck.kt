/*
 * Returns true only when the given context is a SplashActivity instance.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.SplashActivity

/**
 * SplashActivity检测
 */
internal object SplashActivityCheck : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean {
        return it is SplashActivity
    }
}
