/*
 * An invite code and its remain count, both null by default.
 */
package com.global.base.json.live

data class InviteCodeJson(
    var code: String? = null,
    var remain: Int? = null
)
