/*
 * Checks runtime permissions for media, camera and audio, and asks for fine location. The
 * permission sets depend on the SDK level. Below API 23 (M) these checks report granted. From API
 * 33 (TIRAMISU) the media read permissions stand in for the storage pair.
 */
package com.global.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.global.base.R
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.yanzhenjie.permission.AndPermission

object PermissionUtils {

    /**
     * context is nullable, but below API 33 it is forced with !!, so a null context throws there.
     */
    fun isReadAndWrite(context: Context?): Boolean {//读取图片，视频SD卡的权限检查
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndPermission.hasPermissions(context, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        } else {
            val storagePermission = ContextCompat.checkSelfPermission(context!!, "android.permission.WRITE_EXTERNAL_STORAGE")
            val permission = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
            // Both storage permissions must be granted. Otherwise the result is true only below M.
            if (storagePermission != PackageManager.PERMISSION_GRANTED || permission != PackageManager.PERMISSION_GRANTED)
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            else
                true
        }
    }

    fun isCamera(context: Context): Boolean {//检查摄像头权限
        // c is true when the permission is not granted, so the result is true below M or when it
        // is granted.
        val c = ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !c
    }

    fun isAudio(context: Context): Boolean {//检查录音权限
        val c = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !c
    }

    /**
     * Checks media or storage access together with camera and microphone, choosing the storage
     * pair or the media pair by SDK level as isReadAndWrite does.
     */
    fun isInVideoPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndPermission.hasPermissions(context, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
        } else {
            AndPermission.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
        }
    }

    /**
     * Asks only on API 23 and up, and only while fine location is not granted. The listener
     * callbacks are empty, so the caller learns nothing of the outcome and must check the
     * permission again itself.
     */
    fun showLocation(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
            if (permission != PackageManager.PERMISSION_GRANTED) {
                PermissionProxy.with(activity, object : PermissionProxyListener {
                    override fun onGranted() {
                    }

                    override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                    }

                    override fun onSettingBack() {
                    }
                })
                    .title(activity.getString(R.string.permission_read_phone_state))
                    .permissions("android.permission.ACCESS_FINE_LOCATION")
                    .needGoSetting(false)
                    .start()
            }
        }
    }


}
