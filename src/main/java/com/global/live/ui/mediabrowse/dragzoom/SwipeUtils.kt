/*
 * Makes an activity's window translucent so the activity below can be drawn while a page is
 * dragged away, then runs a callback. From Android R the public setTranslucent call is used and
 * the callback runs at once. On older versions a hidden Activity method is reached by reflection,
 * with a dynamic proxy as its listener that runs the callback when the system reports the
 * conversion complete.
 */
package com.global.live.ui.mediabrowse.dragzoom

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import java.lang.reflect.Proxy

/**
 * Lets the activity below show through while a page is dragged away.
 */
object SwipeUtils {

    /**
     * Makes the activity's window translucent; onTranslucent runs once the conversion is done.
     */
    fun convertActivityToTranslucent(activity: Activity, onTranslucent: () -> Unit) {
        // Cleared on every version first, so no opaque window background hides the activity below.
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true)
            onTranslucent()
            return
        }
        // Any failure here is swallowed, so onTranslucent then never runs and the window keeps
        // only its transparent background.
        try {
            val listenerClass = Class.forName("android.app.Activity\$TranslucentConversionListener")
            // The proxy also answers hashCode, equals and toString so the framework can store and
            // compare it like a normal object.
            val listener = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { proxy, method, args ->
                when (method.name) {
                    "onTranslucentConversionComplete" -> {
                        onTranslucent()
                        null
                    }
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.getOrNull(0)
                    "toString" -> "TranslucentConversionListener"
                    else -> null
                }
            }
            val optionsClass = Class.forName("android.app.ActivityOptions")
            val convert = Activity::class.java.getDeclaredMethod("convertToTranslucent", listenerClass, optionsClass)
            convert.isAccessible = true
            convert.invoke(activity, listener, null)
        } catch (ignored: Throwable) {
        }
    }
}
