/*
 * Wraps a nullable list of SettingListItemJson entries.
 */
package com.global.base.json.live

/**
 * The list has no default, so callers must pass it, even as null.
 */
data class SettingListJson(
    var setting_item_list : ArrayList<SettingListItemJson>?
)
