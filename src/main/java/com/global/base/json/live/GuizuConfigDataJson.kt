/*
 * Pairs a nullable list of GuizuConfigJson entries with a nullable enable_send_img flag, with no
 * defaults.
 */
package com.global.base.json.live

import java.util.ArrayList

data class GuizuConfigDataJson(
        var send_img_goods: ArrayList<GuizuConfigJson>?,
        var enable_send_img: Boolean?
)
