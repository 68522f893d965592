/*
 * Holds a room id, defaulting to 0; no Moshi annotation is present.
 */
package com.global.base.json.live

data class MvpAcceptJson(
  var room_id: Long? = 0
)
