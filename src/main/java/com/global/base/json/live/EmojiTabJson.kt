/*
 * Describes one emoji tab: id, name, icon, URL, author, VIP and ari levels with lock flags, its
 * emoji list, tab_id and tab_url.
 */
package com.global.base.json.live

data class EmojiTabJson(
    var id: Long? = null,
    var name: String? = null,
    var icon: String? = null,
    var url: String? = null,
    var tab_author: String? = null,
    var vip_level: Int? = null,
    var vip_lock: Boolean? = null,
    var ari_level: Int? = null,
    var ari_lock: Boolean? = null,
    var emojis: List<EmojiJson>? = null,
    var tab_id: Int? = null,
    var tab_url: String? = null
)
