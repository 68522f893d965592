/*
 * Holds an image URL and a description, both nullable.
 */
package com.global.base.json.live

data class FlyVipLevelJson(
    var img: String? = null,
    var desc: String? = null
)
