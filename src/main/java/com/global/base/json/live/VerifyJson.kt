/*
 * Holds one value, consumption_state, with every field nullable.
 */
package com.global.base.json.live

data class VerifyJson(
    var consumption_state: Int? = null
)
