/*
 * Holds an aspect string, an enable flag and two web URL strings.
 */
package com.global.base.json.live

data class Dress3DJson(
    var dress_3d_aspect_low: String? = null,
    var dress_3d_enable: Boolean? = null,
    var dress_3d_web_url: String? = null,
    var dress_3d_web_url_preload: String? = null
)
