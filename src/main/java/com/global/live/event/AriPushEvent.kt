package com.global.live.event

import com.global.base.json.live.AriAppPushJson

/**
 * An in-app push to show over the current activity.
 */
class AriPushEvent(val inviteJson: AriAppPushJson?)
