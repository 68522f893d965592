package com.global.base.json.live

/**
 * 勋章
 */
data class MedalInfoJson(var name: String?,
                         var icon: String?,
                         var inactive_icon: String?, // 未点亮的 icon
                         var status: Int?,
                         var task_id: Long?,
                         var msg: String?, // 行为描述
                         var msg_color:String? = null,
)
