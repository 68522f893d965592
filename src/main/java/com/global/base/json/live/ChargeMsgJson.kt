/*
 * Moshi-annotated data class holding one optional first-recharge completion flag, defaulting to
 * null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChargeMsgJson(var is_finish_first_recharge: Boolean? = null
) {
}
