/*
 * A row of icon, title, desc and content strings, all nullable.
 */
package com.global.base.json.live

data class PKStageGiftListJson(
    var icon: String? = null,
    var title: String? = null,
    var desc: String? = null,
    var content: String? = null
)
