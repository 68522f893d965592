package com.global.live.ui.live.event

/**
 * Posted after the family family_id was dissolved.
 */
class DissolveFamilyEvent(val family_id: Long?)
