/*
 * Holds a VIP birthday member, that member's gifts and a download link.
 */
package com.global.base.json.live

data class VipBirthdayGiftJson(
    var member: VipBirthdayMemberJson? = null,
    var gifts: List<VipGiftDetailJson>? = null,
    var download_url: String? = null
)
