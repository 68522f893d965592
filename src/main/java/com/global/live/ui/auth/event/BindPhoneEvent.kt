package com.global.live.ui.auth.event

/**
 * A phone or third-party account was bound or unbound; isFacebook when it was Facebook.
 */
class BindPhoneEvent(val isFacebook: Boolean = false)
