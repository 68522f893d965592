/*
 * Moshi model for a single optional ok flag, null when absent.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetPwdJson(
    var ok: Boolean? = null,
)
