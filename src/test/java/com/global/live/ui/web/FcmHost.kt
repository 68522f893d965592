package com.global.live.ui.web

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for Firebase Cloud Messaging's part on the device (a host: Google's service, not had here): the instance
 * id service hands the app this device's registration token. Messages sent to the token reach the app's
 * FirebaseMessagingService as FCM delivers them (the test hands them over). Used with
 * instrumentedPackages = ["com.google.firebase.iid"].
 */
@Implements(FirebaseInstanceId::class)
class FcmHost {
    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(object : InstanceIdResult {
        override fun getId() = "device-1"
        override fun getToken() = TOKEN
    })

    companion object {
        const val TOKEN = "fcm-registration-token-device-1"
    }
}
