/*
 * Carries a PK update: match info and an action code, both defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkUpdateJson(
    /**
     * pk 对战
     */
    var pk_info: PkInfoJson? = null,
    var action: Int? = null,
)
