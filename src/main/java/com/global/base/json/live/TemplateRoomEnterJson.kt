/*
 * Holds one flag, double_room_task, from entering a template room.
 */
package com.global.base.json.live

data class TemplateRoomEnterJson(
    var double_room_task: Boolean? = null
)
