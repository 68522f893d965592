/*
 * Holds a flag list that starts empty and a nullable hot list.
 */
package com.global.base.json.live

data class FlagDataJson(
    var list: ArrayList<FlagJson> = ArrayList(),
    var hot_list: ArrayList<FlagJson>? = null
)
