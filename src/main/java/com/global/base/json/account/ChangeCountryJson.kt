/*
 * Pairs a nullable ok result with a FlagJson, both null by default.
 */
package com.global.base.json.account

import com.global.base.json.live.FlagJson

data class ChangeCountryJson (
    var ok: Boolean? = null,
    var flag: FlagJson? = null
)
