/*
 * Maps each Lottie URL to a file named by the MD5 hex of the URL inside a lottie_cache folder of
 * the app cache directory. It queues downloads to that file through FileDownloadSerialManager and
 * reports whether the file exists, so callers can use the local path.
 */
package com.global.base.download

import android.content.Context
import android.text.TextUtils
import com.global.live.utils.LiveConfig
import com.solvevio.common.StringUtil
import com.solvevio.common.base.BaseApplication
import com.solvevio.components.log.Z
import java.io.File

object LottiePreloadManager {

    private const val tag = "LottiePreloadManager"

    private var cacheDir: File? = null

    /**
     * file:///data/data/包名/cache/lottie_cache/
     */
    fun getLottieAnimationDir(): String?{
        if (cacheDir != null){
            return cacheDir?.absolutePath
        }
        // Creates the folder on demand, so after the first call the returned path exists unless
        // mkdirs fails.
        val dir = File(BaseApplication.getAppContext().cacheDir.toString() + File.separator + "lottie_cache")
        if (!dir.exists()){
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    private fun createDownloadPath(url: String): String {
        return getLottieAnimationDir() + File.separator + StringUtil.toMD5Hex(url)
    }

    fun preloadLoadLottie(url: String) {
        if (TextUtils.isEmpty(url)) {
            Z.e(tag, "url is empty")

            return
        }

        val path = createDownloadPath(url)
        // The target is the same path that getLottiePath and getMainTabLottiePath return, so a
        // finished preload is found by them.
        FileDownloadSerialManager.getInstance().enqueue(url,path,false)
    }

    fun getLottiePath(url: String) : String{
        return createDownloadPath(url)
    }

    fun hasValidLottie(url: String?): Boolean{
        if (url == null || url.length <= 0){
            return false
        }
        // Only checks that the file exists; its size is not checked.
        return File(getLottiePath(url)).exists()
    }

    fun updateMainTabPost(context: Context?, url: String? = LiveConfig.getLiveConfig().feed_config?.tab_icon) {
    }

    fun getMainTabLottiePath(url: String): String?{
        if (url.length == 0 || !hasValidLottie(url)){
            return null
        }
        return createDownloadPath(url)
    }
}
