/*
 * Models one relation pairing mid with other_mid, along with each side's avatar data and the type,
 * hide and level values.
 */
package com.global.base.json.live

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter, which falls back to these defaults for absent keys: 0 for numbers
 * and null for strings.
 */
@Keep
@JsonClass(generateAdapter = true)
data class RelationJson(
        var rid: String? = null,
        var mid: Long? = 0,
        var other_mid: Long? = 0,
        var other_avatar: String? = null,
        var other_nickname: String? = null,
        var type: Int? = 0,
        var hide: Int? = 0,
        var level: Int? = 0,
        var avatar_url: String? = null,
        var other_avatar_icon: String? = null,
        var avatar_icon: String? = null,
        var avatar: String? = null,
)
