/*
 * The same FrameLayout-around-RecyclerView wrapper as the other load layout, but it inflates its
 * own layout, exposes a plain RecyclerView and sets no minimum height. The layout manager comes
 * from the grid, span and orientation attributes. Load-more state calls go to the HeaderAdapter
 * and are skipped while none is set. The adapter and the listener may be set in either order.
 */
package com.global.live.base.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.global.live.base.adapter.HeaderAdapter

class BaseLoadLayout2 : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Read before init, which needs them to build the layout manager. Field initializers run
        // before this body, so these values are not overwritten. The span count defaults to 1 when
        // the attribute is missing.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BaseRefreshLayout)
        isGrid = array.getBoolean(R.styleable.BaseRefreshLayout_is_grid, false)
        gridSpanCount = array.getInt(R.styleable.BaseRefreshLayout_grid_span_count, 1)
        isLinearHorizontal = array.getBoolean(R.styleable.BaseRefreshLayout_is_linear_horizontal, false)
        array.recycle()
        init()
    }

    private var adapter: HeaderAdapter<*>? = null
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_load_layout2, this)
        // Typed as LinearLayoutManager because GridLayoutManager is a subclass; both
        // MoveToPosition overloads rely on that cast.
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
    }

    fun setAdapter(adapter: HeaderAdapter<*>?, isStaggered: Boolean = false) {
        this.adapter = adapter
        adapter?.isStaggered = isStaggered
        recyclerView.adapter = adapter
        // Hands over a listener that was set earlier; setOnBHRefreshListener covers the opposite
        // order.
        if (mRefreshListener != null && adapter != null) {
            adapter.setOnRefreshListener(mRefreshListener)
        }
    }

    private var isGrid = false
    private var gridSpanCount: Int = 0
    var isAutoRefresh = false
    val recyclerView: RecyclerView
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

    fun MoveToPosition(n: Int, offset: Int) {
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(n, offset)
    }

    fun setNoMoreData(noMoreData: String?) {
        // Does nothing when no adapter is attached.
        if (adapter != null) adapter!!.setNo_more_data(noMoreData)
    }
}
