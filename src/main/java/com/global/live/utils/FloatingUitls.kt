package com.global.live.utils

import android.app.Activity
import com.global.live.ui.live.activity.BaseLiveRoomActivity

object FloatingUitls {

    /**
     * Whether the floating room window may show over activity: not over a room screen itself,
     * nor over a finishing one.
     */
    @JvmStatic
    fun isShowFloating(activity: Activity): Boolean {
        return activity !is BaseLiveRoomActivity && !activity.isFinishing
    }
}
