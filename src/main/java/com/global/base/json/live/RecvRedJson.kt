/*
 * Holds three nullable integers: atted, coins and status.
 */
package com.global.base.json.live

data class RecvRedJson(
    var atted: Int? = null,
    var coins: Int? = null,
    var status: Int? = null
)
