/*
 * One invite code with its ct string and Int status, all nullable.
 */
package com.global.base.json.live

data class InviteCodeItemJson(
    var code: String? = null,
    var ct: String? = null,
    var status: Int? = null
)
