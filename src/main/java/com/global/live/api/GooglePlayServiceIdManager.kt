/*
 * Fetches and caches the device's advertising ID once Google Play services are found to be
 * available. The fetch runs on the RxJava IO scheduler. A failure stores the exception message and
 * sends a GooglePlayAction analytics event. If Play services are unavailable, an event with the
 * ConnectionResult code is sent instead.
 */
package com.global.live.api

import android.content.Context
import com.global.live.analytics.liveEvent
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import rx.Observable
import rx.schedulers.Schedulers

object GooglePlayServiceIdManager {
    var googlePlayServiceId = ""
    var googlePlayServiceIdErrMsg = ""

    fun updateGooglePlayServiceId(context: Context) {
        // Only a non-empty ID stops the work. After a failure or a null ID the field stays empty,
        // so every later call tries again.
        if (googlePlayServiceId.length > 0) {
            return
        }
        val gsmAvaliable = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
        if (gsmAvaliable == ConnectionResult.SUCCESS) {
            // observeOn moves the doOnNext block to an IO thread, because getAdvertisingIdInfo
            // blocks and throws when called on the main thread.
            Observable.just(true).observeOn(Schedulers.io()).doOnNext{
                try {
                    googlePlayServiceId = AdvertisingIdClient.getAdvertisingIdInfo(context).id ?:  ""
                } catch (e: Exception) {
                    googlePlayServiceIdErrMsg = e.message.toString()
                    HashMap<String, Any>().run {
                        put("ConnectionResult", gsmAvaliable)
                        put("msg", googlePlayServiceIdErrMsg)
                        liveEvent(context, "GooglePlayAction", "ConnectionResult", this)
                    }
                }
            }.subscribe()
        } else {
            // The event records which ConnectionResult code made Play services unusable, for
            // example SERVICE_MISSING.
            HashMap<String, Any>().run {
                put("ConnectionResult", gsmAvaliable)
                liveEvent(context, "GooglePlayAction", "ConnectionResult", this)
            }
        }
    }
}
