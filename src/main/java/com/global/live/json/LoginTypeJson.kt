/*
 * Carries a list of integer login types, which is null by default.
 */
package com.global.live.json

import java.util.ArrayList

data class LoginTypeJson(
    var login_type: ArrayList<Int>? = null
)
