/*
 * Holds a single nullable currency value.
 */
package com.global.base.json.live

data class FeedGameInfoJson(
    var currency: Int? = null
)
