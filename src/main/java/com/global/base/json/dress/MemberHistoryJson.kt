/*
 * Pairs a MemberJson with a ct value, both of which stay null when absent.
 */
package com.global.base.json.dress

import com.global.base.json.account.MemberJson

data class MemberHistoryJson(
    var member: MemberJson? = null,
    var ct: Long? = null
)
