package com.global.live.ui.picker.indexablerv

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.FlagJson

/**
 * Data and row views of an IndexLayout: entries are grouped under the first letter of their index
 * name, each group led by a title row.
 */
abstract class IndexAdapter<T> {

    var items: List<T> = emptyList()
        private set

    // Set by IndexLayout to rebuild its rows.
    internal var onChanged: (() -> Unit)? = null

    private var onItemContentClick: ((View, Int, Int, T?) -> Unit)? = null

    abstract fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String)

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: T?)

    /**
     * Name whose first letter picks the group. Countries use their pinyin, else their name.
     */
    open fun getIndexName(entity: T): String? {
        if (entity is FlagJson) {
            return if (entity.pinyin.isNullOrEmpty()) entity.country else entity.pinyin
        }
        return entity?.toString()
    }

    /**
     * Replaces the entries; callback gets them once the rows are rebuilt.
     */
    fun setData(list: List<T>?, callback: ((List<T>) -> Unit)? = null) {
        items = list ?: emptyList()
        onChanged?.invoke()
        callback?.invoke(items)
    }

    fun notifyDataSetChanged() {
        onChanged?.invoke()
    }

    /**
     * The listener gets the row view, the entry's position in the data set, its position in the
     * list, and the entry.
     */
    fun setOnItemContentClickListener(listener: (View, Int, Int, T?) -> Unit) {
        onItemContentClick = listener
    }

    internal fun onContentClick(view: View, originalPosition: Int, currentPosition: Int, entity: T?) {
        onItemContentClick?.invoke(view, originalPosition, currentPosition, entity)
    }
}
