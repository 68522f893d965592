/*
 * Plain data holder pairing a non-null Boolean is_ok with an Int user_mission_popup.
 */
package com.global.base.json.live

data class QuitJson(var is_ok: Boolean, var user_mission_popup: Int)
