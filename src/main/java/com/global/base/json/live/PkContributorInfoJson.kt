/*
 * Contributor mid, avatar and mvp flag; Moshi generates its adapter.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkContributorInfoJson(
    var mid: Long? = null,
    var avatar: String? = null,
    var mvp: Boolean? = null
)
