/*
 * Pairs an optional task toast with the user's mission status after a task refresh.
 */
package com.global.base.json.live

data class TaskRefreshJson(
    var toast: TaskToastJson? = null,
    var user_mission: TaskUserMissionJson? = null
)
