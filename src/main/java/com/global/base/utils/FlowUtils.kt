package com.global.base.utils

import androidx.recyclerview.widget.RecyclerView

object FlowUtils {

    /**
     * Scrolls to position once the list has laid out, clamping it to the adapter's range. Does
     * nothing for an empty list.
     */
    @JvmStatic
    fun safeScrollPosition(recyclerView: RecyclerView?, position: Int, smooth: Boolean) {
        recyclerView ?: return
        recyclerView.post {
            val count = recyclerView.adapter?.itemCount ?: 0
            if (count <= 0) return@post
            val target = position.coerceIn(0, count - 1)
            if (smooth) recyclerView.smoothScrollToPosition(target) else recyclerView.scrollToPosition(target)
        }
    }
}
