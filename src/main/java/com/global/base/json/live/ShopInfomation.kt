/*
 * Holds a single optional product_id.
 */
package com.global.base.json.live

/**
 * product_id defaults to null, so no arguments are needed.
 */
data class ShopInfomation(
    var product_id :String?= null,
)
