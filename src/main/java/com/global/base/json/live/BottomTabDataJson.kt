/*
 * Holds a tab background image string and a nullable list of bottom tabs.
 */
package com.global.base.json.live

data class BottomTabDataJson(
    var tab_bimg:String?=null,
    var tab_list:ArrayList<BottomTabJson>?=null
)
