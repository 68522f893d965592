package com.global.live.event

import com.global.base.json.live.KindJson

/**
 * Asks the home kind pages to reload: the page of tabId (with kindId when not 0), or the current
 * page when select_country is set. notify true refreshes from the top.
 */
class RefreshKindEvent(
    val tabId: Int?,
    val kindId: Int?,
    val select_country: List<KindJson>?,
    notify: Boolean = false
) {
    val isRefresh: Boolean = notify
}
