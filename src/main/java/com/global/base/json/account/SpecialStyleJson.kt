/*
 * Groups an icon, left, middle and right backgrounds, and a list of text colours.
 */
package com.global.base.json.account

data class SpecialStyleJson(
    var icon: String? = null,
    var left_bg: String? = null,
    var middle_bg: String? = null,
    var right_bg: String? = null,
    var text_colors: List<String>? = null
)
