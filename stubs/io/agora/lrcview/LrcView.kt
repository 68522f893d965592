// Stand-in for Agora's LrcView (io.agora.lrcview, a source module never published): LRC lyrics
// parsed into lines and shown with the current line highlighted.
package io.agora.lrcview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import io.agora.lrcview.bean.LrcData
import io.agora.lrcview.bean.LrcEntryData

class LrcView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** true: the current line is drawn at the top; false: in the middle. */
    var isDrawTop = false
        set(value) {
            field = value
            invalidate()
        }
    private var entries: List<LrcEntryData> = emptyList()
    private var totalDuration = 0L
    private var time = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics)
    }

    fun setLrcData(data: LrcData?) {
        entries = data?.entrys?.toList() ?: emptyList()
        invalidate()
    }

    fun setTotalDuration(duration: Long) {
        totalDuration = duration
    }

    /** Moves to the line playing at [time] ms. */
    fun updateTime(time: Long) {
        this.time = time
        invalidate()
    }

    fun reset() {
        entries = emptyList()
        totalDuration = 0
        time = 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (entries.isEmpty()) return
        if (totalDuration > 0 && time > totalDuration) return
        val current = entries.indexOfLast { (it.tones.firstOrNull()?.begin ?: 0) <= time }.coerceAtLeast(0)
        val lineHeight = paint.textSize * 1.8f
        val firstY = if (isDrawTop) lineHeight else height / 2f
        var i = current
        var y = firstY
        while (i < entries.size && y < height + lineHeight) {
            paint.color = if (i == current) Color.WHITE else Color.argb(153, 255, 255, 255)
            canvas.drawText(entries[i].tones.joinToString("") { it.word ?: "" }, width / 2f, y, paint)
            y += lineHeight
            i++
        }
        if (!isDrawTop) {
            i = current - 1
            y = firstY - lineHeight
            while (i >= 0 && y > -lineHeight) {
                paint.color = Color.argb(153, 255, 255, 255)
                canvas.drawText(entries[i].tones.joinToString("") { it.word ?: "" }, width / 2f, y, paint)
                y -= lineHeight
                i--
            }
        }
    }
}
