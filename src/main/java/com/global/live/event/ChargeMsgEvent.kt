/*
 * Carries a ChargeMsgJson payload as an event for its subscribers.
 */
package com.global.live.event

import com.global.base.json.live.ChargeMsgJson

class ChargeMsgEvent(val json: ChargeMsgJson)
