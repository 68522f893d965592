@file:JvmName("ScreenExt")

package com.global.base.ext

import com.global.base.utils.UIUtils

fun getScreenWidth(): Int = UIUtils.getScreenWidth()

/**
 * dp to px, as Int.
 */
fun dp2pxN(dp: Int): Int = UIUtils.dpToPx(dp.toFloat())

/**
 * A length given for a 375 wide design, scaled to this screen: 50 on a 750 px screen gives 100.
 */
fun sw2pxN(value: Int): Int = UIUtils.getScreenWidth() * value / 375

/**
 * The same JSON text as the toJSONString property.
 */
fun getToJSONString(any: Any): String = any.toJSONString

@JvmName("getToJSONStringOf")
fun Any.getToJSONString(): String = toJSONString
