/*
 * Id, type and s_t with a data string and a MsgJson, all nullable.
 */
package com.global.base.json.live

data class MsgDataJson(
    var id: Long? = null,
    var type: Int? = null,
    var data: String? = null,
    var msgJson: MsgJson? = null,
    var s_t: Long? = null
)
