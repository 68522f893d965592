/*
 * When an SVGA download finishes, stores the local file path on the LuckGiftJson and then adds it
 * to liveContentView.lucklyGiftChip. A failed download adds nothing.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LuckGiftJson
import com.global.base.utils.SVGAUtil

class LuckGiftDownloadListener(
    private val luckGiftJson: LuckGiftJson,
    private val liveContentView: LiveContentView
) : SVGAUtil.OnDownloadComplete {

    override fun onComplete(path: String) {
        luckGiftJson.path = path
        liveContentView.lucklyGiftChip.add(luckGiftJson)
    }

    override fun onError() {}
}
