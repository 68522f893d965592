/*
 * A title with a list of LoginGiftItemJson, both nullable.
 */
package com.global.base.json.live

data class LoginGiftJson(
    var title: String? = null,
    var list: List<LoginGiftItemJson>? = null
)
