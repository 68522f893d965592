/*
 * Describes one splash screen: its type, how long it shows, a static image, a scheme to open, and
 * an optional avatar effect with sound and avatar placement. effect_url also has the Java getter
 * effectUrlOf.
 */
package com.global.base.json.live

data class SplashJson(
    var id: Long? = null,
    var splash_type: Int? = null,
    var duration: Int = 0,
    var static_url_long: String? = null,
    var scheme: String? = null,
    var avatar: String? = null,
    var effect_type: Int? = null,
    var effect_url: String? = null,
    var sound: String? = null,
    var show_effect_avatar: Boolean? = null,
    var avatar_location: AvatarLocationJson? = null,
    var svga_avatar_key: String? = null
) {

    @JvmName("effectUrlOf")
    fun getEffect_url(): String? = effect_url
}
