/*
 * Holds a relation level, a relation type and a related member, all null by default, for Moshi
 * JSON mapping.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CpMsgJson(
  var relation_level: Int? = null,
  var relation_type: Int? = null,
  var relation_member: MemberJson? = null
)
