package com.global.live.ui.live.event

/**
 * A privilege was worn or taken off (action "wear" or "cancel").
 */
class RefreshWearEvent(val privilege_id: Long?, val action: String?, val from_mid: Long?)
