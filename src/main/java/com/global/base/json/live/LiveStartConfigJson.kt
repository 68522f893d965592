/*
 * Bundles live config, gifts, room types, assets, task center entrance and fraud settings. config
 * and get_gifts_list must be passed explicitly, and the other six default to null.
 */
package com.global.base.json.live

import com.global.base.json.masterUnion.TaskCenterEntranceJson

data class LiveStartConfigJson(
    var config: LiveConfigJson?,
    var get_gifts_list: GiftUserJson?,
    var get_fmrc_property_list: ArrayList<GiftJson>? = null,
    var room_types: RoomTypesJson? = null,
    var assets_list: List<AssetsStructJson>? = null,
    var assets_list_when_in_use: List<AssetsStructJson>? = null,
    var task_center_entrance: TaskCenterEntranceJson? = null,
    var fraud_config: FraudConfigJson? = null
)
