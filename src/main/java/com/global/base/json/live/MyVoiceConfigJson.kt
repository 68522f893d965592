/*
 * A nullable list of content strings, null by default.
 */
package com.global.base.json.live

data class MyVoiceConfigJson(
    var contents: List<String>? = null
)
