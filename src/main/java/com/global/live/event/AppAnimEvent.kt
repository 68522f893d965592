/*
 * Carries an AppAnimJson payload as an event for its subscribers.
 */
package com.global.live.event

import com.global.base.json.live.AppAnimJson

class AppAnimEvent(val json: AppAnimJson)
