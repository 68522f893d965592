/*
 * Holds a status, a click flag, a title and message, left and right avatars with frames, several
 * URLs and a GiftSuitMedalJson list, all null when absent.
 */
package com.global.base.json.facetime

import com.global.base.json.live.GiftSuitMedalJson

data class FacetimeCrazyPartyStreamerJson(
    var status: Int? = null,
    var click: Boolean? = null,
    var title: String? = null,
    var msg: String? = null,
    var left_avatar: String? = null,
    var left_frame: String? = null,
    var right_avatar: String? = null,
    var right_frame: String? = null,
    var left_url: String? = null,
    var bg_url_v2: String? = null,
    var pag_url: String? = null,
    var suit_medal: List<GiftSuitMedalJson>? = null
)
