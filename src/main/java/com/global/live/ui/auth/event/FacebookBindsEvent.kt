package com.global.live.ui.auth.event

import com.global.base.json.account.MemberJson

/**
 * Login found an account bound to Facebook that has to be verified.
 */
class FacebookBindsEvent(val member: MemberJson?)
