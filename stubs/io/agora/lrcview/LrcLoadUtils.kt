// Stand-in for Agora's LrcView (io.agora.lrcview, a source module never published): LRC lyrics
// parsed into lines and shown with the current line highlighted.
package io.agora.lrcview

import io.agora.lrcview.bean.LrcData
import io.agora.lrcview.bean.LrcEntryData
import java.io.File

object LrcLoadUtils {
    private val TIME = Regex("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]")

    /**
     * Reads an LRC file ("[mm:ss.xx]text" lines, several time tags per line allowed) into lines
     * sorted by time; a line ends where the next begins (the last one has end 0). Null if unreadable.
     */
    @JvmStatic
    fun parse(file: File): LrcData? {
        val text = try {
            file.readText()
        } catch (e: Exception) {
            return null
        }
        val tones = ArrayList<LrcEntryData.Tone>()
        for (line in text.lines()) {
            val tags = TIME.findAll(line).toList()
            if (tags.isEmpty()) continue
            val words = line.substring(tags.last().range.last + 1).trim()
            for (tag in tags) {
                val (min, sec, frac) = tag.destructured
                val fracMs = if (frac.isEmpty()) 0 else (frac + "00").substring(0, 3).toLong()
                tones += LrcEntryData.Tone().apply {
                    begin = min.toLong() * 60_000 + sec.toLong() * 1000 + fracMs
                    word = words
                }
            }
        }
        tones.sortBy { it.begin }
        val data = LrcData()
        tones.forEachIndexed { i, tone ->
            if (i + 1 < tones.size) tone.end = tones[i + 1].begin
            data.entrys.add(LrcEntryData(tone))
        }
        return data
    }
}
