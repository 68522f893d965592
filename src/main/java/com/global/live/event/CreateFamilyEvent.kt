package com.global.live.event

/**
 * A family was created or joined; family lists reload.
 */
class CreateFamilyEvent
