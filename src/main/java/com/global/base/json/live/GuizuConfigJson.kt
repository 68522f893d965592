/*
 * Holds nullable id, price and day integers; none has a default, so all three must be passed.
 */
package com.global.base.json.live

data class GuizuConfigJson (
        var id: Int?,
        var price: Int?,
        var day: Int?
)
