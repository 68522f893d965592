/*
 * Starts a background download of a music file from a URL and uses loadMap to stop a second
 * download of the same URL while one is still in flight. The download runs on the io scheduler and
 * its result is handled on the main thread.
 */
package com.global.live.ui.live.agora

import android.util.ArrayMap
import com.global.base.utils.FileUtil
import com.global.base.utils.SVGAUtil
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object MusicDownUtils {
    /**
     * An entry is true only while that URL is downloading. Each outcome sets it back to false, so
     * a later call downloads again.
     */
    val loadMap = ArrayMap<String, Boolean>()

    fun downLoadMusic(url : String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        // A repeat call while the first download is still running returns here.
        if (loadMap[url] == true) {
            return
        }
        loadMap[url] = true
        // The SVGAUtil callback is bridged into an Observable. On error it emits no path and only
        // completes.
        Observable.unsafeCreate<String> { subscriber ->
            SVGAUtil.loadAssetMusicFromURL(url, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String) {
                    subscriber.onNext(path)
                    subscriber.onCompleted()
                }

                override fun onError() {
                    // The flag is cleared here because the success handler never runs when no path
                    // is emitted.
                    loadMap[url] = false
                    subscriber.onCompleted()
                }
            })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ path ->
            if (!FileUtil.exists(path)) {
                loadMap[url] = false
                return@subscribe
            }
            // The flag is cleared whether or not the file exists; the path is not stored anywhere.
            loadMap[url] = false
        }, { e -> loadMap[url] = false })
    }
}
