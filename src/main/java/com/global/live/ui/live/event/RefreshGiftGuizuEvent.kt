package com.global.live.ui.live.event

import com.global.base.json.live.GiftJson

/**
 * A noble card gift from the backpack was activated.
 */
class RefreshGiftGuizuEvent(val gift: GiftJson?)
