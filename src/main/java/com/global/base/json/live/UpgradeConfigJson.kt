/*
 * Describes an upgrade prompt: type, target version, text and image. upgrade_ver and type also
 * have the Java getters upgradeVerOf and typeOf.
 */
package com.global.base.json.live

data class UpgradeConfigJson(
    var type: Int? = null,
    var upgrade_ver: String? = null,
    var text: String? = null,
    var image_url: String? = null
) {

    @JvmName("upgradeVerOf")
    fun getUpgrade_ver(): String? = upgrade_ver

    @JvmName("typeOf")
    fun getType(): Int? = type
}
