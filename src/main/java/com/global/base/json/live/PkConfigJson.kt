/*
 * Holds selectable durations plus a required, non-nullable default duration.
 */
package com.global.base.json.live

import java.util.ArrayList

data class PkConfigJson(
    var duration_list: ArrayList<Int>?,
    var default_duration: Int
)
