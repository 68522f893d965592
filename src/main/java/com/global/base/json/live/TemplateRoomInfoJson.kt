/*
 * Groups the optional info blocks of a template room (double task, birthday likes, move date, boss
 * seat), with a Moshi adapter generated at build time.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateRoomInfoJson(
    var double_task_info: DoubleTaskInfoJson? = null,
    var birthday_like_info: BirthdayLikeInfoJson? = null,
    var move_date_info: MoveDateInfoJson? = null,
    var vip_mic_info: BossSeatInfoJson? = null
)
