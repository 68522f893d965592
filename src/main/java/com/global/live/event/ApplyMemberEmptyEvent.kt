package com.global.live.event

/**
 * The join requests of family family_id are all handled.
 */
class ApplyMemberEmptyEvent(val family_id: Long?)
