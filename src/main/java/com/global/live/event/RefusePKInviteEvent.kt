package com.global.live.event

/**
 * The PK invitation was refused.
 */
class RefusePKInviteEvent
