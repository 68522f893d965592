// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android, not served here). SVGA files are
// not decoded or drawn in this build: parsing reports an error, and a started animation finishes at once.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

class SVGAParser(context: Context) {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    /** Reports onError on the main thread: SVGA decoding is not part of this build. */
    fun decodeFromFile(file: File, callback: ParseCompletion) {
        Handler(Looper.getMainLooper()).post { callback.onError() }
    }
}
