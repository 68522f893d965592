/*
 * Finds the device's last known position and turns it into a country-to-street address, caching
 * both in one process-wide instance. Callers run init, with an Activity if they want addresses,
 * then getLocation. On an IO thread, getLocation checks permissions, picks the most accurate last
 * fix, geocodes it and saves the result to the common preferences. The cached LocationInfo is
 * shared state: getAddress and insertAddressData write into it, and the fill methods later copy
 * its address into outgoing JSON. Listeners are called on that worker thread, not the main thread.
 */
package com.global.live.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.global.live.background.AppInstances
import com.solvevio.json.JSON
import java.lang.ref.SoftReference
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * 获取本地经纬度
 */
class LocalLocationManager {

    //经纬度位置信息
    private var curLocationInfo: LocationInfo? = null
    fun getCurLocationInfo(): LocationInfo? {
        return curLocationInfo
    }

    fun setCurLocationInfo(curLocationInfo: LocationInfo?) {
        this.curLocationInfo = curLocationInfo
    }

    /**
     * Held softly so the manager does not keep a screen alive. getAddress returns null once this
     * is cleared, or if init(activity) never set it.
     */
    private var activitySoftRef: SoftReference<Activity>? = null
    private var locationManager: LocationManager? = null

    /**
     * Subscription of the last getLocation run. Together with a cached fix, it lets getLocation
     * skip starting a second run.
     */
    private var curSubscribe: Subscription? = null

    /**
     * Sets up only the system LocationManager. Without an Activity, getAddress returns null, so
     * getLocation listeners get onError whenever a fix is found.
     */
    fun init(): LocalLocationManager {
        locationManager = AppController.instance!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return this
    }

    /**
     * Also keeps the Activity for the Geocoder. Any exception here is swallowed, and the manager
     * is still returned for chaining.
     */
    fun init(activity: Activity): LocalLocationManager {
        try {
            activitySoftRef = SoftReference(activity)
            locationManager = AppController.instance!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        } catch (e: Exception) {
        }
        return this
    }

    fun getLocation(listener: LocationChangeListener? = null) {
        try {
            // Skips the work only when a fix is already cached and the previous run is still
            // active. Otherwise a new run replaces curSubscribe.
            if (curLocationInfo != null && curSubscribe != null && !curSubscribe!!.isUnsubscribed) {
                return
            }
            curSubscribe = Observable.unsafeCreate<Int> { subscribeOn ->
                run {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//检查定位权限
                            // Both fine and coarse permission must be granted. If either is
                            // missing, the stream just completes, the cache stays as it was and
                            // the listener is never called.
                            if (ContextCompat.checkSelfPermission(AppController.instance!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(AppController.instance!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                subscribeOn.onCompleted()
                                return@unsafeCreate
                            }
                        }

                        // No fix means no cache update, no save and no listener call, but the
                        // stream still emits and completes.
                        val location = getLastKnownLocation()
                        if (location != null) {
                            if (curLocationInfo == null)
                                curLocationInfo = LocationInfo()

                            curLocationInfo?.latitude = location.latitude
                            curLocationInfo?.longitude = location.longitude

                            //根据经纬度获取地址（国家城市）
                            val address = getAddress(location.latitude, location.longitude)
                            // Saved even when geocoding failed. In that case the stored JSON holds
                            // the new coordinates with whatever address was cached before.
                            AppInstances.getCommonPreference()
                                    .edit().putString(KEY_LOCATION_INFO, JSON.toJSONString(curLocationInfo))
                                    .apply()
                            if (listener != null) {
                                if (address == null) {
                                    listener.onError()
                                } else {
                                    listener.onReceiveLocation(address)
                                }
                            }
                        }

                        // The emitted value carries no data. The subscriber ignores it and only
                        // prints errors.
                        subscribeOn.onNext(0)

                    } catch (e: Exception) {
                        subscribeOn.onError(e)
                    }
                }
                subscribeOn.onCompleted()
            }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({ }, { e -> e.printStackTrace() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取上次保存的经纬度信息
     */
    private fun getLastKnownLocation(): Location? {
        // Chooses, among enabled providers, the fix with the smallest accuracy radius. For gps at
        // 12.0 m and network at 30.0 m, gps wins. On a tie the earlier provider is kept, and with
        // no manager or no fixes the result is null.
        var needLocation: Location? = null
        for (locationInfo in locationManager?.getProviders(true).orEmpty()) {
            val temp = locationManager?.getLastKnownLocation(locationInfo)
            if (temp == null)
                continue
            if (needLocation == null || temp.accuracy < needLocation.accuracy) {
                needLocation = temp
            }
        }
        return needLocation
    }

    /**
     * 根据经纬度获取地址
     */
    fun getAddress(latitude: Double, longitude: Double): AddressInfo? {
        var address: AddressInfo? = null
        try {
            // The Activity from init(activity) is the Geocoder's context.
            val activity = activitySoftRef?.get() ?: return null
            //有可能返回为空，做好保护
            val list = Geocoder(activity).getFromLocation(latitude, longitude, 1) ?: return null
            // With one result requested, the loop runs at most once. Each pass writes into the
            // shared cached address, and the last one is returned. Exceptions from the Geocoder
            // are printed and yield null.
            if (list.isNotEmpty()) {
                var i = 0
                val size = list.size
                while (i < size) {
                    address = insertAddressData(list[i])
                    i++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return address
    }

    /**
     * Reuses the cached AddressInfo instead of making a new one, so the returned object is the
     * same one the fill methods later read. Every field is overwritten, including with null when
     * the Address lacks that level.
     */
    private fun insertAddressData(addressInfo: Address): AddressInfo? {
        if (curLocationInfo == null)
            curLocationInfo = LocationInfo()
        if (curLocationInfo?.address == null) {
            curLocationInfo?.address = AddressInfo()
        }
        var address = curLocationInfo?.address
        address?.l1 = addressInfo.countryName
        address?.l2 = addressInfo.adminArea
        address?.l3 = addressInfo.subAdminArea
        address?.l4 = addressInfo.locality
        address?.l5 = addressInfo.subLocality
        address?.l6 = addressInfo.thoroughfare
        return address
    }

    /**
     * Drops only the Activity. The cached location stays, but geocoding returns null until
     * init(activity) runs again.
     */
    fun release() {
        activitySoftRef = null
    }

    /**
     * Puts the whole cached address under h_addr as a JSON string, not a nested object. With no
     * cached address, the object is left unchanged.
     */
    fun fillAddressInfo(jsonObject: JSONObject) {
        try {
            if (curLocationInfo != null) {
                if (curLocationInfo!!.address != null) {
                    jsonObject.put("h_addr", JSON.toJSONString(curLocationInfo!!.address))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like fillAddressInfo but sends only levels l2 to l4, under h_addr_short.
     */
    fun fillShortAddressInfo(jsonObject: JSONObject) {
        try {
            if (curLocationInfo != null) {
                if (curLocationInfo!!.address != null) {
                    val shortInfo = ShortAddressInfo()
                    shortInfo.convertShortAddr(curLocationInfo!!.address)
                    jsonObject.put("h_addr_short", JSON.toJSONString(shortInfo))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the whole cache, in the same way as setCurLocationInfo.
     */
    fun setAddressData(locationInfo: LocationInfo?) {
        this.curLocationInfo = locationInfo
    }

    /**
     * Coordinates stay 0.0 until a fix is copied in. Being inner, each instance refers back to its
     * manager.
     */
    inner class LocationInfo {
        var latitude: Double = 0.toDouble()//纬度
        var longitude: Double = 0.toDouble()//经度
        var address: AddressInfo? = null
    }

    inner class AddressInfo {
        var l1: String? = null//国家
        var l2: String? = null//省份/直辖市/行政单位
        var l3: String? = null//市/区
        var l4: String? = null//地级市
        var l5: String? = null//区/县
        var l6: String? = null//乡镇/街道
    }

    inner class ShortAddressInfo {
        var l2: String? = null
        var l3: String? = null
        var l4: String? = null

        /**
         * A null argument leaves all three fields null.
         */
        fun convertShortAddr(addressInfo: AddressInfo?) {
            if (addressInfo != null) {
                this.l2 = addressInfo.l2
                this.l3 = addressInfo.l3
                this.l4 = addressInfo.l4
            }
        }
    }

    /**
     * Called on the IO thread that runs getLocation. onError means a fix was found but no address
     * could be made.
     */
    interface LocationChangeListener {
        fun onReceiveLocation(locationInfo: AddressInfo)

        fun onError()
    }


    companion object {
        // Kotlin callers also use the Java form LocalLocationManager.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Preference key for the saved LocationInfo JSON. It is a var, so changing it changes
         * where later saves go.
         */
        var KEY_LOCATION_INFO = "location_info"

        @JvmStatic
        val instance: LocalLocationManager by lazy {
            LocalLocationManager()
        }
    }
}
