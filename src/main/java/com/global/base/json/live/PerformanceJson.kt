/*
 * Holds a single nullable open flag, null unless set.
 */
package com.global.base.json.live

data class PerformanceJson(
    var open: Boolean? = null
)
