/*
 * Holds a nullable list of BackPackJson entries with url, enable and dot fields.
 */
package com.global.base.json.live

import java.util.ArrayList

data class BackPackListJson(
    var list: ArrayList<BackPackJson>?,
    var url: String?,
    var enable: Int,
    var dot: Boolean?
)
