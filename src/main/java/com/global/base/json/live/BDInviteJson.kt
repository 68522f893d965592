/*
 * Holds five optional invite fields, all defaulting to null, serialized by a generated Moshi
 * adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BDInviteJson(
    var mid: Long? = null,
    var name: String? = null,
    var avatar: String? = null,
    var url: String? = null,
    var msg: String? = null,
)
