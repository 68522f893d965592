/*
 * Holds three nullable values that have no defaults, so callers must pass each one.
 */
package com.global.base.json.live

data class JoinGroupJson (
        var status: Int?,
        var recharge_num: Long?,
        var custom_bg_expires_in: Long?,
)
