/*
 * Pairs a nullable MemberJson with a text string, both defaulting to null.
 */
package com.global.base.json

import com.global.base.json.account.MemberJson

data class RecAttJson(
    var member: MemberJson? = null,
    var text: String? = null
)
