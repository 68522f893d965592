/*
 * Holds a purchase's order ids, token, sku and verify flag.
 */
package com.global.base.json.live

data class PayDataJson(
    var orderId: String? = null,
    var googleOrderId: String? = null,
    var token: String? = null,
    var sku: String? = null,
    var isNeedVerify: Boolean? = false
) {
    override fun equals(other: Any?): Boolean {
        // Equality compares only orderId; all other fields are ignored.
        return orderId == (other as PayDataJson).orderId
    }

    override fun hashCode(): Int {
        return orderId?.hashCode() ?: 0
    }
}
