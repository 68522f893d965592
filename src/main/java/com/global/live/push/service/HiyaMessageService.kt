package com.global.live.push.service

import com.global.live.api.live.BaseApi
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Push registration of this device with the app's server.
 */
object HiyaMessageService {

    /**
     * Reads the current Firebase push token and binds it to the signed-in account again.
     */
    @JvmStatic
    fun resetToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (!token.isNullOrEmpty()) {
                BaseApi().bindToken(token).subscribe({}, { it.printStackTrace() })
            }
        }
    }
}
