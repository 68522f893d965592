// Stand-in for Agora's LrcView (io.agora.lrcview, a source module never published): LRC lyrics
// parsed into lines and shown with the current line highlighted.
package io.agora.lrcview.bean

/** One lyric line; an LRC line is a single tone. Times are in milliseconds. */
class LrcEntryData(tone: Tone) {
    val tones: MutableList<Tone> = mutableListOf(tone)

    class Tone {
        var begin: Long = 0
        var end: Long = 0
        var status: Int = 0
        var word: String? = null
    }
}
