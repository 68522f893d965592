/*
 * Holds one weekly card day: the day, its coins and an Int sign-in flag with the Java getter
 * isSignIn.
 */
package com.global.base.json.live

data class WeekCardJson(
    var day: Int? = null,
    var coins: Int? = null,
    var is_sign_in: Int? = null
) {

    @JvmName("isSignIn")
    fun is_sign_in(): Int? = is_sign_in
}
