/*
 * One gift entry's url, title, cost, count and expiry, all nullable.
 */
package com.global.base.json.live

data class LoginGiftItemJson(
    var url: String? = null,
    var title: String? = null,
    var cost: Long? = null,
    var cnt: Int? = null,
    var expire_sec: Long? = null
)
