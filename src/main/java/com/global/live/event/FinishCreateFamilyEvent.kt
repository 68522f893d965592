package com.global.live.event

/**
 * The family creation flow finished; its screens close.
 */
class FinishCreateFamilyEvent
