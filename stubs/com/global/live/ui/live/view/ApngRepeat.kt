// Stand-in for APNGDrawable.setOnRepeatListener, which the served APNG library (penfeizhou
// animation 3.0.5) lacks. An extension in the callers' own package (LiveAnimView, LiveAnimAssetsView
// call it without an import), built on the decoder's render listener: a new loop is seen when the
// frame index goes back, and the listener runs on the main thread.
package com.global.live.ui.live.view

import android.os.Handler
import android.os.Looper
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.decode.FrameSeqDecoder
import java.nio.ByteBuffer

fun APNGDrawable.setOnRepeatListener(listener: () -> Unit) {
    val decoder = frameSeqDecoder
    val main = Handler(Looper.getMainLooper())
    decoder.addRenderListener(object : FrameSeqDecoder.RenderListener {
        private var lastIndex = -1

        override fun onStart() {
            lastIndex = -1
        }

        override fun onRender(byteBuffer: ByteBuffer?) {
            val index = decoder.frameIndex
            if (lastIndex >= 0 && index < lastIndex) main.post(listener)
            lastIndex = index
        }

        override fun onEnd() {}
    })
}
