/*
 * Holds one entry made of a member object, an Int operator and two times kept as strings. All of
 * them are nullable and default to null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShutUpItemJson(
        var member_st: MemberJson? = null //成员对象
        , var operator: Int? = null   //操作符
        , var kick_out_time: String? = null
        , var un_block_time: String? = null
)
