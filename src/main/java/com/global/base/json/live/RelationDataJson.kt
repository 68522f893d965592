/*
 * Wraps the nullable list of relations held under all_list.
 */
package com.global.base.json.live

import androidx.annotation.Keep

@Keep
data class RelationDataJson(
        var all_list: ArrayList<RelationJson>? = null
)
