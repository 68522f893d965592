/*
 * Carries a BDInviteJson payload as an event for its subscribers.
 */
package com.global.live.event

import com.global.base.json.live.BDInviteJson

class BDInviteEvent(val json: BDInviteJson)
