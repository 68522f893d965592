/*
 * Turns incoming Firebase data messages into system notifications, but only while
 * AnalyticManager.activity is null. notify logs an analytics event, builds a click intent carrying
 * the whole data map as JSON, and posts the notification under a fresh id from the
 * NOTIFY_ID_COMMON counter. If an image URL is present, the notification is posted at once with
 * the launcher icon, and showLargeIcon reposts it under the same id after the Fresco bitmap loads.
 */
package com.global.live.firebase

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat

import com.global.base.ext.isNNNEmpty
import com.global.base.utils.FrescoUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.app.R
import com.global.live.base.NBDelegate
import com.global.live.push.PushClickReceiver
import com.global.live.push.PushNotification
import com.global.live.ui.SplashActivity
import com.global.live.ui.test.PushLogActivity
import com.global.live.utils.AnalyticManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solvevio.common.base.BaseApplication
import com.xl.basic.coreutils.log.XLLog

import org.json.JSONObject

class MlFirebaseMessageService : FirebaseMessagingService() {
    /**
     * Per-instance counter, incremented before each notification. Its value is both the
     * notification id and the PendingIntent request code, so the first push uses 1002.
     */
    private var NOTIFY_ID_COMMON = 1001

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Pushes are dropped whenever AnalyticManager.activity is set; nothing here queues them.
        if (AnalyticManager.activity == null) {
            val data = remoteMessage.data
            // With the debug switch on, the raw map string is recorded for PushLogActivity even
            // when the map is empty.
            if (ServerHelper.isSwitchDebug) {
                PushLogActivity.pushList.add(data.toString())
            }
            if (data.isNotEmpty()) {
                notify(data)
            }
        }
    }

    fun notify(content: Map<String, String>?) {
        if (content == null) {
            return
        }
        try {
            var title = content["title"]
            val body = content["body"]
            val image = content["image"]
            val longContent = content["long_content"]
            // A types value that is not an integer throws here, and the catch below swallows it,
            // so no notification appears.
            val types = content["types"]?.toInt()
            if (title.isNullOrEmpty()) title = getString(R.string.app_name)
            val params = HashMap<String, String?>()
            content.keys.forEach {
                params[it] = content[it]
            }
            XLLog.d("openActivityByUrl", "-----" + JSONObject(content))
            liveEvent(this, "recieve", "hiya_push", params)
            // Distinct request codes keep each PendingIntent separate, so a later push does not
            // reuse an earlier one's content extra.
            NOTIFY_ID_COMMON++
            var intent: Intent? = NBDelegate.intent(this)
            if (intent == null) intent = Intent(this, SplashActivity::class.java)
            intent.action = PushClickReceiver.action
            intent.putExtra("content", JSONObject(content).toString())
            val pendingIntent = PendingIntent.getActivity(
                BaseApplication.getAppContext(),
                NOTIFY_ID_COMMON, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val builder: NotificationCompat.Builder?
            if (longContent.isNNNEmpty()) {
                builder = NotificationCompat.Builder(
                    this,
                    "notification"
                )
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(longContent))
                    .setContentIntent(pendingIntent)
            } else {
                builder = NotificationCompat.Builder(
                    this,
                    "notification"
                )
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
            }
            // Captured now because the callback may run after later pushes have advanced the
            // counter. Reposting under this id replaces this notification and not another one.
            val id = NOTIFY_ID_COMMON
            if (!image.isNullOrEmpty()) {
                FrescoUtils.loadBitmap(
                    image
                ) { bitmap -> showLargeIcon(builder, id, bitmap) }
                // The launcher icon fills the large-icon slot for the immediate post below, until
                // showLargeIcon replaces it.
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher
                    )
                )
            }
            val notification = builder.build()
            PushNotification.getInstance().showNotification(id, notification)
        } catch (e: Exception) {
            XLLog.d("MlFirebaseMessageService", "--" + e.message)
        }
    }

    /**
     * Reposts the notification with the loaded bitmap under the same id, which replaces the one
     * already shown. A null bitmap leaves the launcher icon in place.
     */
    private fun showLargeIcon(builder: NotificationCompat.Builder?, id: Int, bitmap: Bitmap?) {
        var bitmap = bitmap
        if (bitmap != null) {
            bitmap.let { builder!!.setLargeIcon(it) }
            val notification = builder!!.build()
            PushNotification.getInstance().showNotification(id, notification)
        }
    }


    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }
}
