// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android, not served here). SVGA files are
// not decoded or drawn in this build: parsing reports an error, and a started animation finishes at once.
package com.opensource.svgaplayer

interface SVGACallback {
    fun onPause()
    fun onFinished()
    fun onRepeat()
    fun onStep(frame: Int, percentage: Double)
}
