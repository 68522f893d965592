/*
 * Holds one optional min value, null by default, with a Moshi adapter requested.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComboConfigJson(var min: Int? = null)
