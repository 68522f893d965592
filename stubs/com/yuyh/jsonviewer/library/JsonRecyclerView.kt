// Stand-in for JsonViewer (com.yuyh.jsonviewer.library, not served here): a RecyclerView that shows
// a JSON text indented, one line per row, with optional pinch-to-zoom of the text size.
package com.yuyh.jsonviewer.library

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Unlike JsonViewer, whose rows color keys and values and fold objects and arrays when tapped,
 * each row here is one plain line of the indented text, with no coloring or folding.
 */
class JsonRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var lines: List<String> = emptyList()
    private var textSizeSp = 14f
    private var scaleEnable = false
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setTextSize((textSizeSp * detector.scaleFactor).coerceIn(8f, 40f))
            return true
        }
    })

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                object : ViewHolder(TextView(parent.context)) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                (holder.itemView as TextView).apply {
                    text = lines[position]
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
                }
            }

            override fun getItemCount(): Int = lines.size
        }
    }

    fun bindJson(json: String) {
        val text = json.trim()
        lines = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> text
            }
        } catch (e: Exception) {
            text
        }.lines()
        adapter?.notifyDataSetChanged()
    }

    fun setTextSize(sizeSp: Float) {
        textSizeSp = sizeSp
        adapter?.notifyDataSetChanged()
    }

    fun setScaleEnable(enable: Boolean) {
        scaleEnable = enable
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (scaleEnable && e.pointerCount > 1) {
            return scaleDetector.onTouchEvent(e)
        }
        return super.onTouchEvent(e)
    }
}
