/*
 * Holds at most one ChatGroupEnterJson, which is null by default.
 */
package com.global.base.json.live

data class GroupEnterDataJson(
    var group_enter_info: ChatGroupEnterJson? = null
)
