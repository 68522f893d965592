/*
 * Keeps the app in the foreground during a live session by posting a minimal notification,
 * declaring microphone use from R onward, and stops when an ACTION_FINISH_SERVICE broadcast
 * arrives. onCreate registers the finish receiver and onDestroy unregisters it, so the receiver
 * lives exactly as long as the service instance. Each start command rebuilds the notification and
 * enters the foreground again; if that throws, the error is logged and the service stops itself.
 */
package com.global.live.ui.live.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.global.live.app.R

class LiveForegroundService : Service() {

    /**
     * The intent's contents are ignored: any broadcast that matches the filter registered in
     * onCreate stops the service.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(ACTION_FINISH_SERVICE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O the receiver is registered as exported, so the finish action is accepted from
            // any sender.
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(mBroadcastReceiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; without it the destroyed service would leak the
        // receiver.
        unregisterReceiver(mBroadcastReceiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any failure while building the notification or going foreground is logged and the
        // service stops itself rather than running outside the foreground.
        try {
            val notificationBuilder = Notification.Builder(getApplicationContext())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = getString(R.string.app_name)
                // Minimum importance, with lights, badge and lock-screen display turned off, keeps
                // the required notification as unobtrusive as possible; creating a channel that
                // already exists on a later start command does not add a second one.
                val importance = NotificationManager.IMPORTANCE_MIN
                val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
                mChannel.enableLights(false)
                mChannel.setShowBadge(false)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET)
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
                notificationBuilder.setChannelId(CHANNEL_ID)
                // From R the microphone foreground type is passed, marking the foreground service
                // as using the microphone; below R the two-argument call is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(
                        SERVICE_ID,
                        notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                } else {
                    startForeground(SERVICE_ID, notificationBuilder.build())
                }
            } else if (Build.VERSION.SDK_INT > 18) {
                // Before O there is no channel, so the notification gets the launcher icon as its
                // small icon.
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(
                        SERVICE_ID,
                        notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                } else {
                    startForeground(SERVICE_ID, notificationBuilder.build())
                }
            } else {
                // Oldest path: a bare Notification with no icon or channel is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(
                        SERVICE_ID,
                        Notification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                } else {
                    startForeground(SERVICE_ID, Notification())
                }
            }
        } catch (e: Exception) {
            Log.e("LiveForegroundService", "startForeground failed", e)
            stopSelf()
        }
        // The intent is never read, so the null intent that comes with a sticky restart is
        // handled.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        const val ACTION_CANCEL_NOTIFICATION = "live.action_cancel_notification"
        const val ACTION_FINISH_SERVICE = "live.action_finish_service"
        private const val CHANNEL_ID = "hiya"
        /**
         * startForeground requires a nonzero notification id; the same id on every start replaces
         * the existing notification instead of adding one.
         */
        private const val SERVICE_ID = 12
    }
}
