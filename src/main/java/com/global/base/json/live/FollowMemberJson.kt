/*
 * Holds one member record of six nullable fields, and the JsonClass annotation has Moshi generate
 * its JSON adapter.
 */
package com.global.base.json.live

import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FollowMemberJson(
  var id: Long?,
  var avatar_urls: URLStruct?,
  var name: String?,
  var gender: Int?,
  var friend_level: String?,
  var type: Int?
)
