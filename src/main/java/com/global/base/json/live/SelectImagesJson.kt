/*
 * Moshi-mapped image picking options; every field is nullable and defaults to null, so missing
 * keys stay null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SelectImagesJson(
    var singleSelected: Boolean? = null,  //是否单选
    var singleJumpEdit: Boolean? = null,  //单选时是否跳转图片编辑页
    var singleJumpEditW2H: Float? = null, //编辑图片时，剪裁的宽高比
    var maxNum: Int? = null
)
