/*
 * Describes one emoji: name, iconId, id, icon and URL strings, author, VIP and ari levels with
 * lock flags, a show URL and a type.
 */
package com.global.base.json.live

data class EmojiJson(
    var name: String? = null,
    var iconId: Int? = null,
    var id: Int? = null,
    var icon: String? = null,
    var url: String? = null,
    var tab_author: String? = null,
    var vip_level: Int? = null,
    var vip_lock: Boolean? = null,
    var ari_level: Int? = null,
    var ari_lock: Boolean? = null,
    var show_url: String? = null,
    var type: Int? = null
)
