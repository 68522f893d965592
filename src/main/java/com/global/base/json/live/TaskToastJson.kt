/*
 * Holds the toast shown for a task: status, task id, texts, button label, reward and a link.
 */
package com.global.base.json.live

data class TaskToastJson(
    var status: Int? = null,
    var task_id: Long? = null,
    var msg: String? = null,
    var desc: String? = null,
    var btn: String? = null,
    var reward_num: String? = null,
    var reward_icon: String? = null,
    var url: String? = null
)
