/*
 * Holds the status and count of the user's missions.
 */
package com.global.base.json.live

data class TaskUserMissionJson(
    var status: Int? = null,
    var count: Int? = null
)
