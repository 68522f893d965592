// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android, not served here). SVGA files are
// not decoded or drawn in this build: parsing reports an error, and a started animation finishes at once.
package com.opensource.svgaplayer

import android.graphics.Bitmap

/** Images to put in place of named layers of a movie. */
class SVGADynamicEntity {
    private val dynamicBitmaps = HashMap<String, Bitmap>()
    private val dynamicImageUrls = HashMap<String, String>()

    fun setDynamicImage(bitmap: Bitmap, forKey: String) {
        dynamicBitmaps[forKey] = bitmap
    }

    fun setDynamicImage(url: String, forKey: String) {
        dynamicImageUrls[forKey] = url
    }

    fun clearDynamicObjects() {
        dynamicBitmaps.clear()
        dynamicImageUrls.clear()
    }
}
