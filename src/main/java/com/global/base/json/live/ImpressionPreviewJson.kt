/*
 * my_impressions may be null, while impression_tabs defaults to an empty list.
 */
package com.global.base.json.live

data class ImpressionPreviewJson(
    var my_impressions: List<ImpressionJson>? = null,
    var impression_tabs: List<ImpressionTabJson> = emptyList()
)
