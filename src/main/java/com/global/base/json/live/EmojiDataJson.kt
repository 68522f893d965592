/*
 * Pairs a default tab value with the list of emoji tabs.
 */
package com.global.base.json.live

data class EmojiDataJson(
    var default_tab: Int? = null,
    var emoji_tab_list: ArrayList<EmojiTabJson>? = null
)
