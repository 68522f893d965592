package com.global.live.common

/**
 * Always returns the fixed value 1000, the same on every call.
 */
internal object ThousandProvider : () -> Int {
    override fun invoke(): Int {
        return 1000
    }
}
