package com.global.live.ui.picker.indexablerv

import android.view.View

/**
 * A fixed group shown above the indexed entries, drawn with the row views of adapter. index is
 * its mark in the side bar and indexTitle its title row; either may be null to leave it out.
 */
class SimpleHeaderAdapter<T>(
    val adapter: IndexAdapter<T>,
    val index: String?,
    val indexTitle: String?,
    val datas: List<T>
) {
    private var onItemHeaderClick: ((View, Int, T?) -> Unit)? = null

    fun setOnItemHeaderClickListener(listener: (View, Int, T?) -> Unit) {
        onItemHeaderClick = listener
    }

    internal fun onHeaderClick(view: View, currentPosition: Int, entity: T?) {
        onItemHeaderClick?.invoke(view, currentPosition, entity)
    }
}
