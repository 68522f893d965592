package com.global.live.ui.user.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.utils.UIUtils

/**
 * Spacing of the gift wall grid: a gap above every row but the first.
 */
class GiftHolderItemDecoration : RecyclerView.ItemDecoration() {
    private val rowGap = UIUtils.dpToPx(8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        outRect.top = if (position >= spanCount) rowGap else 0
    }
}
