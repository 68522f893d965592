/*
 * Relation info mapped by Moshi, where sign_days has no default, so JSON must supply it.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RelationInfoJson(
    var link_url: String? = null,
    var icon: String? = null,
    var exp: Int? = null,
    var sign_days: Int,
)
