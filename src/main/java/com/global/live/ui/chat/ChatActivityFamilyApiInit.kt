package com.global.live.ui.chat

import com.global.live.api.family.FamilyApi

/**
 * Created on first use; one instance serves this whole file.
 */
private val familyApi by lazy {
    FamilyApi()
}
