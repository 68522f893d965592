/*
 * Adapts a download callback to an rx Subscriber. On success it reports download end to the view's
 * listener, emits the path and completes. On failure it reports only an error and completes
 * without emitting.
 */
package com.global.live.ui.live.view

import com.global.base.utils.SVGAUtil
import rx.Subscriber

class StartAnimApngDownloadCallback internal constructor(private val animView: LiveAnimSwView,
                                                         private val subscriber: Subscriber<in String>)
    : SVGAUtil.OnDownloadComplete {
    override fun onComplete(path: String?) {
        animView.onAnimListener?.onDownloadEnd()
        subscriber.onNext(path)
        subscriber.onCompleted()
    }

    override fun onError() {
        animView.onAnimListener?.onError()
        subscriber.onCompleted()
    }

}
