package com.global.live.ui.live.utils

import com.global.base.json.live.GiftJson
import com.global.live.utils.LiveConfig

/**
 * The prop config of giftId from the start config's property list, or null when this app version
 * does not support it (or the list is not loaded yet).
 */
fun checkPropsSupport(giftId: Long?): GiftJson? {
    return LiveConfig.get_fmrc_property_list?.firstOrNull { it.id == giftId }
}
