/*
 * Works out and caches the folder where downloaded pictures are saved. The savePicDir getter first
 * tries a path stored under KEY_DOWNLOAD_PATH in the "common" preferences, then a "zuiyou" folder
 * under DCIM. It accepts each candidate only after getValidDir has created or confirmed it, and
 * falls back to the public Downloads folder. The result stays in _savePicDir until resetSavePicDir
 * clears it and reads the getter again.
 */
package com.download

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import com.solvevio.common.PathManager
import com.solvevio.common.base.BaseApplication
import com.solvevio.components.log.Z
import com.solvevio.components.log.ZLog
import java.io.File

object DownloadProfile {
    private val tag = "DownloadProfile"
    private val kCommonPreference = "common"
    private var _savePicDir: String? = null
    private var commonPreference: SharedPreferences? = null
    const val KEY_DOWNLOAD_PATH = "key_download_path"

    @JvmStatic
    val savePicDir: String?
        get() {
            //获取外置sd卡
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val appContext = BaseApplication.getAppContext()
                appContext.getExternalMediaDirs()
            }

            // The preference path is read only when nothing is cached and the storage check
            // passes. In that case the getter returns straight from this branch.
            if (TextUtils.isEmpty(_savePicDir)) {
                if (pathManager.checkStorageDir()) {
                    val cp = getCommonPreference()
                    val path = cp?.getString(KEY_DOWNLOAD_PATH,"")
                    // An empty stored path means no folder has been chosen, so the DCIM subfolder
                    // is used instead.
                    _savePicDir = if (TextUtils.isEmpty(path)) {
                        getValidDir(sysDICMZuiyouDir)
                    } else {
                        getValidDir(path!!)
                    }

                    // getValidDir returned null, so the candidate folder could not be created.
                    if (_savePicDir == null) {
                        Z.e(tag, "download path failed path = $path")
                        _savePicDir = sysDownloadDir

                        Z.e(tag, "switch system download path = $_savePicDir")
                    }
                    ZLog.i(tag, "save pic dir = $_savePicDir")
                    return _savePicDir
                }
            }

            // A cached path is checked again on every read. A folder deleted since the last read
            // is recreated, or the cache is cleared to null if that fails.
            if (!TextUtils.isEmpty(_savePicDir)) {
                _savePicDir = getValidDir(_savePicDir!!)
            }

            // sysDownloadDir is not passed through getValidDir, so it is returned even if the
            // folder does not exist.
            if (TextUtils.isEmpty(_savePicDir)) {
                _savePicDir = sysDownloadDir
                ZLog.i(tag, "save pic dir is null, will switch sys download dir = $_savePicDir")
            }

            return _savePicDir
        }

    /**
     * Calls mkdirs when the path is missing or is not a directory. It returns dir only if a
     * directory exists there afterwards, and null otherwise, for example when a regular file
     * already has that name.
     */
    private fun getValidDir(dir:String): String? {
        var dirF = File(dir)
        if (!dirF.exists() || !dirF.isDirectory) {
            dirF.mkdirs()
        }
        return if (!dirF.exists() || !dirF.isDirectory) null else dir
    }


    @JvmStatic
    fun getCommonPreference(): SharedPreferences? {
        // The preferences are loaded once and the same object is reused on later calls.
        if (commonPreference == null) {
            commonPreference = BaseApplication.getAppContext().getSharedPreferences(kCommonPreference, Context.MODE_PRIVATE)
        }
        return commonPreference
    }


    private val sysDICMZuiyouDir: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "zuiyou" + File.separator


    private val sysDownloadDir: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath

    @JvmStatic
    val pathManager: PathManager
        get() = PathManager.getInstance()

    @JvmStatic
    fun resetSavePicDir() {
        _savePicDir = null
        // The getter is read only to refill the cache right after it is cleared.
        this.savePicDir
    }
}
