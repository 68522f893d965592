package com.global.base.json.live

/**
 * One group of the push settings screen: a title and its settings. style 0 shows the settings as
 * preset tiles, any other style as one row per setting.
 */
class SettingListItemJson(
    var title: String? = null,
    var style: Int? = null,
    var list: ArrayList<SettingItemJson>? = null
)
