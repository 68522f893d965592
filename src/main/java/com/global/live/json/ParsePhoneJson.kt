/*
 * Holds a country code, a national number and a FlagJson, each defaulting to null.
 */
package com.global.live.json

import com.global.base.json.live.FlagJson

data class ParsePhoneJson(
    var country_code: Long? = null,
    var national_number: Long? = null,
    var flag:FlagJson? = null
)
