/*
 * Holds a share option's name and type, and gives share_name a Java getter named shareNameOf.
 */
package com.global.base.json.live

data class ShareTypeJson(
    var share_name: String? = null,
    var share_type: Int? = null
) {

    @JvmName("shareNameOf")
    fun getShare_name(): String? = share_name
}
