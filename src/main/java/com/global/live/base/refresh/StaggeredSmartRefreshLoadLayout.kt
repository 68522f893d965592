/*
 * Combines a SmartRefreshLayout and a RecyclerView from the stagged layout resource into one view
 * with pull-to-refresh and automatic load-more. Grid or orientation attributes from XML are read
 * first, and init then builds a grid or linear manager from them; without attributes the list is
 * linear and vertical. Gestures are forwarded to the OnBHRefreshListener, and callers close them
 * through the finish methods. isAutoRefresh is raised by the refresh listener and cleared by
 * finishRefresh, which finishes the header only while the flag is raised.
 */
package com.global.live.base.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StaggeredSmartRefreshLoadLayout : FrameLayout {

    /**
     * Can be null; the gestures then notify nobody, though the refresh listener still raises
     * isAutoRefresh.
     */
    private var onBHRefreshListener: OnBHRefreshListener? = null
    /**
     * 是否自动刷新
     */
    var isAutoRefresh = false
    /**
     * Consulted only inside init, so values must arrive through the XML constructor.
     */
    private var isGrid = false
    private var gridSpanCount = 0
    private var isLinearHorizontal = false


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(
        context, attrs
    ) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.BaseRefreshLayout)
        isGrid = typedArray.getBoolean(R.styleable.BaseRefreshLayout_is_grid, false)
        // When the attribute is missing this falls back to 1, giving a single-column grid if
        // is_grid is true.
        gridSpanCount = typedArray.getInt(R.styleable.BaseRefreshLayout_grid_span_count, 1)
        isLinearHorizontal =
            typedArray.getBoolean(R.styleable.BaseRefreshLayout_is_linear_horizontal, false)
        typedArray.recycle()
        // Runs last, so the attributes above are already read when the manager is chosen.
        init()
    }

    private fun init() {
        // Inflates into this FrameLayout; the findViewById getters depend on this having happened.
        LayoutInflater.from(context).inflate(R.layout.layout_smart_refresh_layout_stagged, this)
        // For example, is_grid=true with grid_span_count=2 gives a two-column grid; otherwise it
        // is a linear list, horizontal only when is_linear_horizontal is true.
        val layoutManager: RecyclerView.LayoutManager = if (isGrid) {
            GridLayoutManager(context, gridSpanCount)
        } else {
            LinearLayoutManager(context).apply {
                val orientation = if (isLinearHorizontal) {
                    LinearLayoutManager.HORIZONTAL
                } else {
                    RecyclerView.VERTICAL
                }
                setOrientation(
                    orientation
                )
            }
        }
        getRecyclerView().layoutManager = layoutManager
        getRecyclerView().overScrollMode = View.OVER_SCROLL_NEVER
        // No item view can take focus; the RecyclerView keeps it.
        getRecyclerView().descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Requests more data automatically once scrolling reaches the end of the list.
        getSmartRefreshLayout().setEnableAutoLoadMore(true)
        getSmartRefreshLayout().setOnRefreshListener {
            // Raised for any refresh, manual pulls included, so finishRefresh can close it.
            isAutoRefresh = true
            onBHRefreshListener?.onRefresh()
        }
        getSmartRefreshLayout().setOnLoadMoreListener { onBHRefreshListener?.onLoadMore() }
    }

    /**
     * 设置刷新控件颜色
     *
     * @param primaryColor
     */
    fun setPrimaryColor(primaryColor: Int) {
        (getSmartRefreshLayout().refreshHeader as ClassicsHeader).setPrimaryColors(primaryColor)
    }

    fun setFooterPrimaryColor(primaryColor: Int) {
        (getSmartRefreshLayout().refreshFooter as ClassicsFooter).setPrimaryColors(primaryColor)
    }

    fun hideFooterText() {}
    fun setAccentColor(primaryColor: Int) {
        (getSmartRefreshLayout().refreshHeader as ClassicsHeader).setAccentColor(primaryColor)
    }

    fun getRecyclerView(): RecyclerView = findViewById(R.id.recyclerView)

    fun getSmartRefreshLayout(): SmartRefreshLayout = findViewById(R.id.smartRefreshLayout)
    fun getRefreshLayout(): SmartRefreshLayout = findViewById(R.id.smartRefreshLayout)

    /**
     * recyclerview setAdapter
     *
     * @param adapter
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        getRecyclerView().adapter = adapter
    }
    fun setOnBHRefreshListener(onBHRefreshListener: OnBHRefreshListener?) {
        this.onBHRefreshListener = onBHRefreshListener
    }

    fun finishLoadMore() {
        // No delay, marked successful, and no-more-data left unset, so later load-more still
        // works.
        getSmartRefreshLayout().finishLoadMore(0, true, false)
    }

    fun finishRefresh() {
        // Acts only while a refresh opened through the listener is pending; repeated calls do
        // nothing.
        if (isAutoRefresh) {
            isAutoRefresh = false
            getSmartRefreshLayout().finishRefresh()
        }
    }

    fun autoRefresh() {
        getSmartRefreshLayout().autoRefresh()
    }

    fun finishLoadMoreWithNoMoreData() {
        getSmartRefreshLayout().finishLoadMoreWithNoMoreData()
    }

    fun finishLoadmoreWithError() {
        // Reports the load-more as failed.
        getSmartRefreshLayout().finishLoadMore(false)
    }

    fun setEnableLoadMore(enabled: Boolean) {
        getSmartRefreshLayout().setEnableLoadMore(enabled)
    }

    fun setEnableRefresh(enabled: Boolean) {
        getSmartRefreshLayout().setEnableRefresh(enabled)
    }

    fun scrollToPosition(position: Int) {
        getRecyclerView().scrollToPosition(position)
    }

    /**
     * 滑动到指定位置
     */
    fun MoveToPosition(n: Int) {
        getRecyclerView().scrollToPosition(n)
        // After the first scroll has made item n visible, the posted block aligns it to the top
        // edge once pending layout is done, for example item 8 flush at the top.
        getRecyclerView().post {
            // Holds for the grid and linear managers from init, as GridLayoutManager extends
            // LinearLayoutManager; the false value below is also accepted by grids.
            val layoutManager = getRecyclerView().layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(n, 0)
            // Keeps later layouts anchored to the top edge.
            layoutManager.stackFromEnd = false
        }
    }

    fun MoveToPosition(n: Int, offset: Int) {
        // Applies immediately; for example, n=4 and offset=60 put item 4 sixty pixels below the
        // top padding edge.
        val layoutManager = getRecyclerView().layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(n, offset)
    }
}
