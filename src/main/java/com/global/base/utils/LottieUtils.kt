/*
 * Loads a Lottie composition from a JSON file path into the view and starts playback once parsing
 * finishes, unless isPlay is false.
 */
package com.global.base.utils

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import java.io.File
import java.io.FileInputStream

object LottieUtils {


    fun startLottieAnimation(view: LottieAnimationView, path: String?, isPlay: Boolean = true) {

        if (path == null) return
        // A null path returns early, and a file that cannot be opened throws here, is swallowed,
        // and leaves the view as it was.
        try {
            val fis = FileInputStream(File(path))
            LottieCompositionFactory.fromJsonInputStream(fis, null).addListener {
                view.setComposition(it)
                if (isPlay) {
                    view.playAnimation()
                }
            }
        } catch (e: Exception) {
        }
    }


}
