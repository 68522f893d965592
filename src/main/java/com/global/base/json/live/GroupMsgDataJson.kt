/*
 * Wraps a single optional chat group message, which is null by default.
 */
package com.global.base.json.live

data class GroupMsgDataJson (
    var msg: ChatGroupMsgJson? = null
)
