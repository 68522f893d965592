/*
 * Holds a tag and an icon, with getters renamed on the JVM to tagOf and iconOf.
 */
package com.global.base.json.live

data class RocketPrizeJson(
    var tag: String? = null,
    var icon: String? = null
) {

    @JvmName("tagOf")
    fun getTag(): String? = tag

    @JvmName("iconOf")
    fun getIcon(): String? = icon
}
