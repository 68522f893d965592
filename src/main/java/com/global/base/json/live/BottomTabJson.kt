/*
 * One bottom tab: a numeric id defaulting to zero, plus a name, an icon and a URL.
 */
package com.global.base.json.live

data class BottomTabJson(
    var id:Int=0,
    var name:String?=null,
    var icon:String?=null,
    var tab_url:String?=null
)
