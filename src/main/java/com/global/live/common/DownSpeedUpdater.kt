/*
 * Derives a speed from a start timestamp and reports it to DownManage, doing nothing while
 * DownManage.isNull holds.
 */
package com.global.live.common

import com.global.live.ui.down.DownManage

private const val bytes = 200000L

/**
 * 下载速度获取
 */
internal object DownSpeedUpdater : (Long) -> Unit {
    override fun invoke(l: Long) {
        if (!DownManage.isNull) {
            val now = System.currentTimeMillis()
            val time = (now - l).toInt()
            // Under 200 ms reports 1000; under 4000 ms (2 * bytes / 100) reports bytes / time,
            // e.g. 1000 ms gives 200; longer reports 0.
            when {
                time < 200 -> DownManage.updateNetSpeed(1000)
                time < 2 * bytes / 100 -> DownManage.updateNetSpeed((bytes / time).toInt())
                else -> DownManage.updateNetSpeed(0)
            }
        }
    }
}
