/*
 * Flattens header groups and the adapter's entries into one row list, which a private RecyclerView
 * adapter renders through the IndexAdapter's title and content holders. Every change to the
 * adapter's data, the adapter itself or the headers calls refresh, which rebuilds the rows, the
 * bar letters and the letter-to-row map together, so the three always match. Touches on the letter
 * bar map the finger's height to a letter and scroll its first row to the top. Nothing shows until
 * setAdapter runs, because only it attaches the RecyclerView adapter.
 */
package com.global.live.ui.picker.indexablerv

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.utils.UIUtils

/**
 * A list grouped by first letter, with a letter bar on the end side that jumps to a group.
 * Header groups come first, then the adapter's entries under A..Z and "#" for anything else.
 */
class IndexLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    // title set: a title row; otherwise a content row. header set: the row belongs to it.
    private class Row(val title: String?, val entity: Any?, val originalPosition: Int, val header: SimpleHeaderAdapter<Any?>?)

    private val recyclerView = RecyclerView(context)
    private val indexBar = LinearLayout(context)
    private var overlay: TextView? = null
    /**
     * Stored as IndexAdapter<Any?> so one row adapter can serve any entry type.
     */
    private var adapter: IndexAdapter<Any?>? = null
    private val headers = ArrayList<SimpleHeaderAdapter<Any?>>()
    /**
     * One Row per RecyclerView position: header groups first, then the letter groups.
     */
    private val rows = ArrayList<Row>()
    private val letters = ArrayList<String>()
    /**
     * Maps each bar letter to the row position of the group it jumps to.
     */
    private val letterPositions = HashMap<String, Int>()

    // 2 keeps the data order inside a group; other modes sort a group by index name.
    private var compareMode = 0

    init {
        // Added before the bar, so the bar is drawn above the list.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indexBar.orientation = LinearLayout.VERTICAL
        addView(indexBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        indexBar.setOnTouchListener { _, event ->
            onIndexTouch(event)
            // Consuming the event keeps the MOVE and UP events of the same gesture coming to the
            // bar.
            true
        }
    }

    fun setLayoutManager(manager: LinearLayoutManager) {
        recyclerView.layoutManager = manager
    }

    fun setCompareMode(mode: Int) {
        compareMode = mode
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> setAdapter(adapter: IndexAdapter<T>) {
        val any = adapter as IndexAdapter<Any?>
        this.adapter = any
        any.onChanged = { refresh() }
        // Attached only here, and only after adapter is set, so the row adapter never runs without
        // an IndexAdapter.
        recyclerView.adapter = realAdapter
        refresh()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> addHeaderAdapter(header: SimpleHeaderAdapter<T>) {
        headers.add(header as SimpleHeaderAdapter<Any?>)
        refresh()
    }

    /**
     * Shows the touched letter large in the middle while the letter bar is dragged.
     */
    fun setOverlayStyle_Center() {
        // A second call keeps the existing overlay instead of adding another.
        if (overlay != null) return
        val size = UIUtils.dpToPx(64f)
        overlay = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            setBackgroundColor(0x99000000.toInt())
            visibility = GONE
        }
        addView(overlay, LayoutParams(size, size, Gravity.CENTER))
    }

    private fun letterOf(name: String?): String {
        // " brazil" gives "B"; a name that is null, blank, or starts with a digit or a letter
        // outside A..Z, such as "É", gives "#".
        val c = name?.trim()?.firstOrNull()?.uppercaseChar() ?: return "#"
        return if (c in 'A'..'Z') c.toString() else "#"
    }

    private fun refresh() {
        rows.clear()
        letters.clear()
        letterPositions.clear()
        for (header in headers) {
            // An empty header adds neither rows nor a bar letter.
            if (header.datas.isEmpty()) continue
            // The bar jumps here: the header's title row, or its first entry when it has no title.
            val start = rows.size
            header.indexTitle?.let { rows.add(Row(it, null, -1, header)) }
            header.datas.forEach { rows.add(Row(null, it, -1, header)) }
            header.index?.let { addLetter(it, start) }
        }
        val adapter = adapter
        if (adapter != null) {
            // withIndex keeps each entry's position in items, which is passed on as
            // originalPosition on click.
            val groups = adapter.items.withIndex().groupBy { letterOf(adapter.getIndexName(it.value)) }
            // "#" sorts after the letters.
            for (letter in groups.keys.sortedWith(compareBy({ it == "#" }, { it }))) {
                var group = groups.getValue(letter)
                // Null names sort as ""; sortedBy is stable, so entries with equal names keep
                // their data order.
                if (compareMode != 2) group = group.sortedBy { adapter.getIndexName(it.value) ?: "" }
                // If a header already claimed this letter, the bar keeps jumping to that header.
                addLetter(letter, rows.size)
                rows.add(Row(letter, null, -1, null))
                group.forEach { rows.add(Row(null, it.value, it.index, null)) }
            }
        }
        realAdapter.notifyDataSetChanged()
        indexBar.removeAllViews()
        val padding = UIUtils.dpToPx(2f)
        for (letter in letters) {
            indexBar.addView(TextView(context).apply {
                text = letter
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                setPadding(padding * 3, padding, padding * 3, padding)
            })
        }
    }

    // The first group to claim a letter is the one the bar jumps to.
    private fun addLetter(letter: String, position: Int) {
        if (letterPositions.containsKey(letter)) return
        letterPositions[letter] = position
        letters.add(letter)
    }

    private fun onIndexTouch(event: MotionEvent) {
        if (letters.isEmpty() || indexBar.height == 0) return
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With the bar 260px tall and 26 letters, y = 55 gives 55 / 260 * 26 = 5.5, so
                // index 5; coerceIn keeps touches past either end on the first or last letter.
                val i = (event.y / indexBar.height * letters.size).toInt().coerceIn(0, letters.size - 1)
                val letter = letters[i]
                (recyclerView.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(letterPositions[letter] ?: 0, 0)
                overlay?.text = letter
                overlay?.visibility = VISIBLE
            }
            else -> overlay?.visibility = GONE
        }
    }

    private val realAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = rows.size

        // 0 is a title row, 1 a content row; header rows use the same two types.
        override fun getItemViewType(position: Int): Int = if (rows[position].title != null) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val adapter = adapter!!
            return if (viewType == 0) adapter.onCreateTitleViewHolder(parent) else adapter.onCreateContentViewHolder(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val adapter = adapter ?: return
            val row = rows[position]
            if (row.title != null) {
                adapter.onBindTitleViewHolder(holder, row.title)
                // Holders are recycled, so a title row drops any listener it had.
                holder.itemView.setOnClickListener(null)
                return
            }
            adapter.onBindContentViewHolder(holder, row.entity)
            // adapterPosition is read at click time, so the reported list position is current even
            // after changes.
            holder.itemView.setOnClickListener {
                val header = row.header
                if (header != null) {
                    // Header rows go to the header's listener, which gets no data-set position.
                    header.onHeaderClick(it, holder.adapterPosition, row.entity)
                } else {
                    adapter.onContentClick(it, row.originalPosition, holder.adapterPosition, row.entity)
                }
            }
        }
    }
}
