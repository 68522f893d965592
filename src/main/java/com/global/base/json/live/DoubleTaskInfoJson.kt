/*
 * Holds duration, task_interval and finish_task_time, all nullable Longs.
 */
package com.global.base.json.live

data class DoubleTaskInfoJson(
    var duration: Long? = null,
    var task_interval: Long? = null,
    var finish_task_time: Long? = null
)
