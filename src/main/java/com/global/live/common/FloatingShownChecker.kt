/*
 * Reports whether FloatingUitls considers floating content shown for the given activity.
 */
package com.global.live.common

import android.app.Activity

import com.global.live.utils.FloatingUitls

/**
 * 浮动显示检测
 */
internal object FloatingShownChecker : (Activity) -> Boolean {
    override fun invoke(it: Activity): Boolean {
        return FloatingUitls.isShowFloating(it)
    }
}
