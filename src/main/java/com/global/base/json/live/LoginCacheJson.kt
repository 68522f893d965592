/*
 * Mutable holder for a token, mid, country and region flags, gender, avatar path and suit id;
 * every property has a default, so it can be built empty.
 */
package com.global.base.json.live

data class LoginCacheJson(
    var token: String? = null,
    var mid: Long? = null,
    var flagJson: FlagJson? = null,
    var loginBindJson: String? = null,
    var detect_country: Long? = null,
    var is_need_select_country: Boolean? = null,
    var allow_update_region: Boolean = false,
    var show_secrecy: Boolean? = null,
    var isBoy: Boolean = false,
    var avatarPath: String? = null,
    var suitId: Long? = null
)
