/*
 * Adapts a video download callback to an rx Subscriber and logs each outcome. On success it
 * reports download end to the listener, emits the path and completes. On failure it reports an
 * error and completes without emitting.
 */
package com.global.live.ui.live.view

import com.global.base.utils.SVGAUtil
import com.solvevio.components.log.ZLog
import rx.Subscriber

class StartAnimVideoDownloadCallback internal constructor(private val animView: LiveAnimSwView,
                                                          private val subscriber: Subscriber<in String>)
    : SVGAUtil.OnDownloadComplete {
    override fun onComplete(path: String?) {
        animView.onAnimListener?.onDownloadEnd()
        subscriber.onNext(path)
        ZLog.d("LiveBigGiftView", "onVideoComplete")
        subscriber.onCompleted()
    }

    override fun onError() {
        ZLog.d("LiveBigGiftView", "onVideoError")
        animView.onAnimListener?.onError()
        subscriber.onCompleted()
    }

}
