/*
 * Wraps an inflated RecyclerView in a FrameLayout and picks a grid, vertical or horizontal linear
 * layout from XML attributes. It forwards load-more state calls to a HeaderAdapter. The adapter
 * and the refresh listener can be set in either order, because each setter hands the listener to
 * the adapter once both exist. Load-state calls made before setAdapter do nothing.
 */
package com.global.live.base.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.R
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.maxHeight.MinHeightRecyclerView

class BaseLoadLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attributes are read before init so that init can pick the layout manager. Kotlin runs
        // field initializers before this body, so these values are not reset. The one-argument
        // constructor keeps the defaults, a vertical linear list.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BaseRefreshLayout)
        isGrid = array.getBoolean(R.styleable.BaseRefreshLayout_is_grid, false)
        gridSpanCount = array.getInt(R.styleable.BaseRefreshLayout_grid_span_count, 1)
        isLinearHorizontal = array.getBoolean(R.styleable.BaseRefreshLayout_is_linear_horizontal, false)
        array.recycle()
        init()
    }

    private var adapter: HeaderAdapter<*>? = null
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_load_layout, this)
        // GridLayoutManager extends LinearLayoutManager, so one type covers both branches and lets
        // MoveToPosition cast it.
        val layoutManager: LinearLayoutManager
        if (isGrid) {
            layoutManager = GridLayoutManager(context, gridSpanCount)
        } else {
            layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = if (isLinearHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.overScrollMode = OVER_SCROLL_NEVER
        recyclerView.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // Keeps the layout at least 300dp tall even when the list is empty.
        minimumHeight = UIUtils.dpToPx(300f)
    }

    fun setAdapter(adapter: HeaderAdapter<*>?, isStaggered: Boolean = false) {
        this.adapter = adapter
        adapter?.isStaggered = isStaggered
        recyclerView.adapter = adapter
        if (mRefreshListener != null && adapter != null) {
            adapter.setOnRefreshListener(mRefreshListener)
        }
    }

    private var isGrid = false
    private var gridSpanCount: Int = 0
    var isAutoRefresh = false
    val recyclerView: MinHeightRecyclerView
        get() = findViewById(R.id.recyclerView)
    private var mRefreshListener: OnBHRefreshListener? = null

    fun setOnBHRefreshListener(onBHRefreshListener: OnBHRefreshListener?) {
        mRefreshListener = onBHRefreshListener
        adapter?.setOnRefreshListener(mRefreshListener)
    }

    private var isLinearHorizontal: Boolean = false

    fun finishLoadMore() {
        adapter?.finishLoadMore()
    }

    fun finishLoadMoreWithNoMoreData() {
        adapter?.finishLoadMoreWithNoMoreData()
    }

    fun finishNoMoreDataEnableLoad() {
        adapter?.finishNoMoreDataEnableLoad()
    }

    fun finishLoadmoreWithError() {
        adapter?.finishLoadmoreWithError()
    }

    fun setEnableLoadMore(enable: Boolean) {
        adapter?.setEnableLoadMore(enable)
    }

    fun setNeedOnlyFooterView(needOnlyFooterView: Boolean) {
        adapter?.setNeedOnlyFooterView(needOnlyFooterView)
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    fun MoveToPosition(n: Int) {
        recyclerView.scrollToPosition(n)
        // after layout, pin the item to the top
        recyclerView.post { (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(n, 0) }
    }

    /**
     * Applies the pixel offset from the start edge at once, without the posted second pass; for
     * example, offset 20 leaves item n 20px below the top.
     */
    fun MoveToPosition(n: Int, offset: Int) {
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(n, offset)
    }

    fun setNoMoreData(noMoreData: String?) {
        // Does nothing when no adapter has been set.
        if (adapter != null) adapter!!.setNo_more_data(noMoreData)
    }
}
