package com.global.live.event

/**
 * A web sheet was dismissed; isMission when it was the mission page.
 */
class WebSheetDismissEvent(val isMission: Boolean = false)
