package com.global.base.download

import android.app.Activity
import com.global.base.utils.SVGAUtil

/**
 * Downloads two configured assets (an effect and its sound) by id.
 */
class DownloaderAssets2 {

    /**
     * The listener's onComplete gets both files' paths once both are there.
     */
    fun downloadAssets(activity: Activity, assetsId: Long, soundAssetsId: Long, listener: Downloader.OnDownloadCompleteListener?) {
        DownloaderAssets.download(activity, assetsId, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(path: String?) {
                DownloaderAssets.download(activity, soundAssetsId, object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(soundPath: String?) {
                        listener?.onComplete(path, soundPath)
                    }

                    override fun onError() {
                        listener?.onError()
                    }
                })
            }

            override fun onError() {
                listener?.onError()
            }
        })
    }
}
