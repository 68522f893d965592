/*
 * Holds two UserTitleMedalJson lists, list and body_list, plus Long total and wearing values;
 * every field is null by default.
 */
package com.global.live.json

import java.util.ArrayList

data class UserTitleDataJson(
    var list: ArrayList<UserTitleMedalJson>? = null,
    var body_list: ArrayList<UserTitleMedalJson>? = null,
    var total: Long? = null,
    var wearing: Long? = null
)
