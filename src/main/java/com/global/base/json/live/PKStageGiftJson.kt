/*
 * Current and last season numbers with their icons, two lists of PKStageGiftListJson rows and a
 * hide flag, all nullable.
 */
package com.global.base.json.live

data class PKStageGiftJson(
    var cur_season: Int? = null,
    var last_season: Int? = null,
    var cur_rank_icon: String? = null,
    var last_rank_icon: String? = null,
    var list: ArrayList<PKStageGiftListJson>? = null,
    var score_list: ArrayList<PKStageGiftListJson>? = null,
    var hide: Boolean? = null
)
