// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android, not served here). SVGA files are
// not decoded or drawn in this build: parsing reports an error, and a started animation finishes at once.
package com.opensource.svgaplayer

/** A decoded SVGA movie; this build has no decoder, so none are made. */
class SVGAVideoEntity private constructor()
