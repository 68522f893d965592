/*
 * Mutable data holder with defaulted url, voice_ab, ext and isGuideBindPwd fields.
 */
package com.global.live.ui.auth.event

import org.json.JSONObject

class LoginEvent(var url: String? = null, var voice_ab: Boolean? = false, var ext: JSONObject? = null,var isGuideBindPwd: Boolean = false)
