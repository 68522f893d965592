/*
 * When an SVGA download completes, the local path is stored on the LuckGiftJson first and the gift
 * is then added to lucklyGiftChip. Download errors are ignored.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LuckGiftJson
import com.global.base.utils.SVGAUtil

class LiveContentView_newLuckGiftDownloadListener(
    private val luckGiftJson: LuckGiftJson,
    private val view: LiveContentView_new
) : SVGAUtil.OnDownloadComplete {
    public override fun onError() {
    }

    public override fun onComplete(path: String) {
        luckGiftJson.path = path
        this.view.lucklyGiftChip.add(this.luckGiftJson)
    }

}
