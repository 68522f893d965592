package com.global.live.ui.live.view

import com.global.base.json.live.LuckGiftJson
import com.global.base.utils.SVGAUtil

/**
 * Stores the downloaded resource path on the lucky gift and adds it to the view's lucky gift chip.
 */
class LuckGiftDownloadCallback(private val luckGiftJson: LuckGiftJson, private val view: LiveGameContentView) :
  SVGAUtil.OnDownloadComplete {
	override fun onComplete(path: String) {
		luckGiftJson.path = path
		view.lucklyGiftChip.add(luckGiftJson)
	}

	/**
	 * On failure the gift is never added to the chip.
	 */
	override fun onError() {
	}

}
