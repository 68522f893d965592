package com.global.base.account

/**
 * Told when the account's token changes: after a login and after a logout.
 */
fun interface OnTokenChangedListener {
    fun onTokenChanged()
}
