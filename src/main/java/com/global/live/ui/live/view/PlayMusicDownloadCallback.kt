/*
 * Adapts a download callback to an rx Subscriber. On success it emits the path and completes. On
 * failure it tells the view's listener the animation ended and failed, then completes without
 * emitting.
 */
package com.global.live.ui.live.view

import com.global.base.utils.SVGAUtil
import rx.Subscriber

class PlayMusicDownloadCallback internal constructor(private val subscriber: Subscriber<in String>, private val animView: LiveAnimSwView) : SVGAUtil.OnDownloadComplete {
    override fun onComplete(path: String?) {
        subscriber.onNext(path)
        subscriber.onCompleted()
    }

    override fun onError() {
        animView.onAnimListener?.onAnimEnd()
        animView.onAnimListener?.onError()
        subscriber.onCompleted()
    }
}
