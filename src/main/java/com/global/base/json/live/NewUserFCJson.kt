/*
 * Holds nullable title icon, product id, source, prices, a NewUserFCItemJson list, countdown and
 * rule strings.
 */
package com.global.base.json.live

import java.util.ArrayList

data class NewUserFCJson(
    var title_icon: String?,
    var official_product_id: String?,
    var from: String?,
    var price: String?,
    var original_price: String?,
    var pri_list: ArrayList<NewUserFCItemJson>?,
    var count_down: Long?,
    var rule_list: ArrayList<String>?,
)
