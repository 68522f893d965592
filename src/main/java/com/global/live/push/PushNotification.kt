package com.global.live.push

import android.app.Notification

/**
 * Shows the app's own notifications (Firebase pushes) through the shared notification manager.
 */
class PushNotification private constructor() {

    fun showNotification(id: Int, notification: Notification) {
        cn.melsania.push.PushNotification.getInstance().showNotification(id, notification)
    }

    companion object {
        private val shared by lazy { PushNotification() }

        @JvmStatic
        fun getInstance(): PushNotification = shared
    }
}
