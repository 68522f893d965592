/*
 * Moshi model holding optional lists of image and text entries.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PagDataJson(
    var img_list: ArrayList<PagImgJson>? = null,
    var text_list:ArrayList<PagTextJson>? = null
)
