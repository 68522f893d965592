package com.global.live.ui.auth.event

/**
 * The account logged out.
 */
class LogoutEvent
