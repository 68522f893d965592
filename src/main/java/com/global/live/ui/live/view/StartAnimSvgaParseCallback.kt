/*
 * Adapts an SVGA parse result to an rx Subscriber tied to LiveAnimSwView. A parsed entity is
 * emitted only while the view's svgaImageView is not already animating. Either way, the listener
 * hears of download end and the stream completes.
 */
package com.global.live.ui.live.view

import com.global.base.utils.FileUtil
import com.solvevio.common.PathManager
import com.solvevio.components.log.ZLog
import com.solvevio.util.MD5Utils
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import rx.Subscriber

class StartAnimSvgaParseCallback internal constructor(private val animView: LiveAnimSwView,
                                                      private val subscriber: Subscriber<in SVGAVideoEntity?>)
    : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        if (!animView.svgaImageView.isAnimating) {
            subscriber.onNext(videoItem)
            ZLog.d("LiveBigGiftView", "onComplete")
        }
        animView.onAnimListener?.onDownloadEnd()
        subscriber.onCompleted()
    }

    override fun onError() {
        ZLog.d("LiveBigGiftView", "onError")
        animView.onAnimListener?.onError()
        try {
            // On failure, the file cached under the MD5 key of curUrl is deleted. Any exception
            // here is swallowed so that completion still runs.
            var key = MD5Utils.getMd5Key(animView.curUrl)
            FileUtil.deleteFileRx(PathManager.getInstance().liveAnimationDir + key)
        } catch (e: Exception) {

        }
        subscriber.onCompleted()
    }

}
