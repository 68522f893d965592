// Stand-in for Agora's LrcView (io.agora.lrcview, a source module never published): LRC lyrics
// parsed into lines and shown with the current line highlighted.
package io.agora.lrcview.bean

class LrcData {
    val entrys: MutableList<LrcEntryData> = ArrayList()
}
