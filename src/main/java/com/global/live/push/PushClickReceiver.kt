/*
 * Receives the notification-click broadcast and reads the payload from its "content" extra.
 * Without an AppController instance it starts a package's launch activity with the payload.
 * Otherwise it passes the payload to OpenPushMessage.openMessage.
 */
package com.global.live.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.global.live.common.AppController

class PushClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent with no extras is ignored.
        intent.extras?.let { bundle ->
            val notify = bundle.getString(INTENT_NOTIFY)
            if (AppController.instance == null) {
                try {
                    val launch =
                        context.packageManager.getLaunchIntentForPackage("com.global.habi")
                    launch?.putExtra(INTENT_NOTIFY, notify)
                    // Any exception thrown while starting the activity is swallowed by the catch
                    // below.
                    context.startActivity(launch)
                } catch (ignore: java.lang.Exception) {
                }
            } else {
                OpenPushMessage.openMessage(context, notify)
            }
        }
    }

    companion object {
        var action = "com.global.live.push.JPushClickReceiver"
        const val INTENT_NOTIFY = "content"
    }
}
