/*
 * Pairs a nullable all-members flag with a list of member entries.
 */
package com.global.base.json.group

data class MuteManageJson(
    var all: Boolean? = null,
    var list: List<GroupMemberInfoJson>? = null
)
