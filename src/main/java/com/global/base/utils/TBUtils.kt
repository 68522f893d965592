/*
 * App-level actions behind static calls: clipboard copy, compact count text, version comparison,
 * and jumps to system pages. Methods that start activities add FLAG_ACTIVITY_NEW_TASK because the
 * context need not be an activity, and catch ActivityNotFoundException so a missing handler does
 * nothing instead of crashing.
 */
package com.global.base.utils

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.global.base.R
import com.solvevio.common.base.BaseApplication
import java.util.Locale

object TBUtils {

    /**
     * Puts text on the clipboard and toasts toastRes (R.string.copied unless given; 0 for none).
     */
    @JvmStatic
    @JvmOverloads
    fun copyTxt(text: String?, toastRes: Int = R.string.copied) {
        val context = BaseApplication.getAppContext()
        // Without a clipboard service nothing is copied and no toast appears.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // A null text is copied as an empty string.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
        if (toastRes != 0) {
            ToastUtil.showLENGTH_SHORT(toastRes)
        }
    }

    /**
     * Short member counts: 999, 1.2k, 15k, 1.5m.
     */
    @JvmStatic
    fun getNumStyle(count: Number?): String {
        val n = count?.toLong() ?: 0L
        return when {
            n < 1000 -> n.toString()
            // 1250 gives 1.25, floored to "1.2k"; 15000 gives "15.0", trimmed to "15k"; 999999
            // gives "999.9k" rather than "1000k".
            n < 1000_000 -> trim(n / 1000.0) + "k"
            else -> trim(n / 1000_000.0) + "m"
        }
    }

    private fun trim(value: Double): String {
        // Floors to one decimal instead of rounding, so 1.99 shows as "1.9".
        val text = String.format(Locale.ENGLISH, "%.1f", Math.floor(value * 10) / 10)
        return if (text.endsWith(".0")) text.substring(0, text.length - 2) else text
    }

    /**
     * True when version (e.g. "2.10.1") is newer than the installed version name.
     */
    @JvmStatic
    fun checkNeedUpdate(version: String?): Boolean {
        if (version.isNullOrEmpty()) return false
        // An unknown installed version means no update is reported.
        val current = BaseApplication.getVersionName()?.toString() ?: return false
        // Non-numeric parts count as 0 and the shorter list is padded with zeros, so "2.10" equals
        // "2.10.0" and "2.10.1" beats "2.9.5" because 10 > 9.
        val a = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Opens the system page where the user can turn this app's notifications on.
     */
    @JvmStatic
    fun openNotificationPermission(context: Context) {
        // From API 26 the app's own notification page opens; older versions open the app details
        // page.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Opens this app's page in Google Play, or on the web when the store app is missing.
     */
    @JvmStatic
    fun startGooglePlayStore(context: Context?) {
        context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        // Pinning the Play Store package makes the market link fail when the store is absent,
        // which sends control to the web fallback.
        intent.setPackage("com.android.vending")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(web)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
