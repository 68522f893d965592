/*
 * Carries two nullable whitelist flags, each null when the source omits it.
 */
package com.global.base.json.game

data class WhiteListJson(
    var is_leisure_whitelist: Boolean? = null,
    var is_probability_whitelist: Boolean? = null
)
