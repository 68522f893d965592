/*
 * Extends the list adapter with header rows placed before the data and an optional load-more
 * footer row placed after it, turning adapter positions into data indexes by subtracting the
 * header count. Each header view gets its own view type from a reserved negative range, kept in
 * two maps, while the footer has one fixed type and data rows use getViewType. Once attached to a
 * RecyclerView, a scroll listener calls the refresh listener's onLoadMore when the last visible
 * row comes within 3 of the end. isLoading blocks repeat calls until a finish method or reset
 * clears it. The finish and reset methods restyle the most recently created footer holder to show
 * loading, no-more-data or failure text.
 */
package com.global.live.base.adapter;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.global.base.R;
import com.global.live.base.refresh.OnBHRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HeaderAdapter<T> extends BaseAdapter<T> {

    protected static final int VIEW_TYPE_NORMAL = 0;
    /**
     * Lies outside the header range [MIN_VALUE, MIN_VALUE + 10000], so it never collides with a
     * header type.
     */
    protected static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE + 100000;
    private boolean isLoading;
    private boolean isNoMoreData;
    /**
     * Set after the scroll listener has put the loading text back on the footer, so later scroll
     * events skip that step; the finish methods and a no-more-data footer bind clear it again.
     */
    private boolean isResetLoading;
    private boolean enableLoadMore = false;
    private boolean needOnlyFooterView = false;
    private RecyclerView recyclerView;
    /**
     * mTypeViewMap and mViewTypeMap map each header's view type to its view and back;
     * onCreateViewHolder uses the first and getItemViewType the second.
     */
    private Map<Integer, View> mTypeViewMap;
    private List<View> mHeadViews = new ArrayList<>();
    private Map<View, Integer> mViewTypeMap;
    private int mMinHeaderType;
    private int mMaxHeaderType;
    /**
     * Last header type handed out. It only grows, so types are not reused after removeHeaderView,
     * and the range holds 10000 additions over the adapter's life.
     */
    private int mLastHeaderType;
    public boolean isStaggered = false;
    public String load_text = "";
    private OnBHRefreshListener mOnRefreshListener;
    private String no_more_data;
    private SpannableString no_more_data1 = null;
    private View footerView;
    /**
     * These hold the footer most recently created by onCreateFooterViewHolder and stay null until
     * the footer row is first created, which is why every footer update checks for null.
     */
    private FooterViewHolder footerViewHolder;
    private int footerPadding;
    private int footerPaddingTop;
    private RecyclerView.OnScrollListener mScrollListener;


    public View getVRecyclerViewFooter() {
        return footerView;
    }

    public HeaderAdapter(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTypeViewMap = new ArrayMap<>();
            mViewTypeMap = new ArrayMap<>();
        } else {
            mTypeViewMap = new HashMap<>();
            mViewTypeMap = new HashMap<>();
        }
        mMinHeaderType = Integer.MIN_VALUE;
        mMaxHeaderType = Integer.MIN_VALUE + 10000;
        mLastHeaderType = mMinHeaderType;
        no_more_data = context.getString(R.string.no_more_data);
        load_text = context.getString(R.string.loading);
    }

    /**
     * 添加头部View
     */
    public final void addHeaderView(View headerView) {
        // A view that is already present is ignored; a new one takes the next type, so the first
        // header gets Integer.MIN_VALUE + 1.
        if (headerView == null) return;
        if (!mHeadViews.contains(headerView)) {
            mHeadViews.add(headerView);
            mLastHeaderType++;
            mTypeViewMap.put(mLastHeaderType, headerView);
            mViewTypeMap.put(headerView, mLastHeaderType);
            this.notifyDataSetChanged();
        }
    }

    public void setLoadText(String text) {
        load_text = text;
    }

    /**
     * Here position is an adapter position: with 2 headers, position 5 stores the item at data
     * index 3 and animates row 5.
     */
    public void insertPosition(T data, int position) {
        mDataList.add(position - getHeadViewCount(), data);
        notifyItemInserted(position);
    }

    @Override
    public void insertFirst(T data) {
        // Data index 0 sits right after the headers, so that adapter row is the one notified.
        mDataList.add(0, data);
        notifyItemInserted(getHeadViewCount());
    }

    @Override
    public void insert(int position, T data) {
        // Here position is a data index, and the notified row is shifted past the headers: index 3
        // with 2 headers animates row 5.
        mDataList.add(position, data);
        notifyItemInserted(position + getHeadViewCount());
    }

    public int getHeadViewCount() {
        return mHeadViews.size();
    }

    private boolean isHeaderViewType(int viewType) {
        return viewType >= this.mMinHeaderType && viewType <= this.mMaxHeaderType;
    }

    public final void removeHeaderView(View headerView) {
        removeHeaderView(headerView, false);
    }

    public final void removeHeaderView(View headerView, boolean removeAll) {
        if (mHeadViews.contains(headerView)) {
            int pos = mHeadViews.indexOf(headerView);
            if (pos >= 0) {
                // The map entry exists whenever the view is in mHeadViews, so the unboxing has a
                // value; the type leaves both maps, but mLastHeaderType is not lowered.
                int type = mViewTypeMap.remove(headerView);
                mHeadViews.remove(pos);
                mTypeViewMap.remove(type);
                this.notifyDataSetChanged();
            }
        }
    }

    public void setOnRefreshListener(OnBHRefreshListener OnBHRefreshListener) {
        this.mOnRefreshListener = OnBHRefreshListener;
    }

    public abstract BaseViewHolder<T> onCreateAdapterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindAdapterViewHolder(BaseViewHolder<T> holder, int position);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        BaseViewHolder holder;
        if (this.isHeaderViewType(viewType)) {
            holder = this.onCreateHeaderViewHolder(parent, viewType);
            // Header holders wrap the stored view itself; under a staggered grid they get
            // full-span MATCH_PARENT by WRAP_CONTENT params so they stretch across every column.
            if (this.recyclerView != null && this.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams p = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
                p.setFullSpan(true);
                holder.itemView.setLayoutParams(p);
            }
            return holder;
        } else if (viewType == VIEW_TYPE_FOOTER) {
            // Each footer holder that is created replaces footerView and footerViewHolder.
            holder = this.onCreateFooterViewHolder(parent, viewType);
            return holder;
        } else {
            holder = onCreateAdapterViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Footers bind with null data. Only non-negative types reach onBindAdapterViewHolder, with
        // the position shifted to a data index, so header rows are never bound.
        int itemViewType = this.getItemViewType(position);
        if (itemViewType == VIEW_TYPE_FOOTER) {
            holder.bind(null, position);
        } else if (itemViewType >= 0) {
            this.onBindAdapterViewHolder(holder, position - this.getHeadViewCount());
        }
    }

    private BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View headerView = mTypeViewMap.get(viewType);
        return new ViewHolder(headerView);
    }

    private BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer, parent, false);
        footerViewHolder = new FooterViewHolder(footerView);
        return footerViewHolder;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < this.getHeadViewCount()) {
            // The type is looked up from the view, so a header keeps its type when earlier headers
            // are removed.
            return mViewTypeMap.get(mHeadViews.get(position));
        } else if ((this.enableLoadMore && mDataList.size() > 0 || needOnlyFooterView) && position >= getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            // Data rows ask getViewType with a data index, and only non-negative results are bound
            // by onBindViewHolder.
            position = position - this.getHeadViewCount();
            return this.getViewType(position);
        }
    }

    public int getViewType(int position) {
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The footer row needs load more on with at least one item, or needOnlyFooterView; with 2
        // headers, 5 items and load more on this returns 8, with rows 0-1 headers, 2-6 data and 7
        // the footer.
        if (this.enableLoadMore && mDataList.size() > 0 || needOnlyFooterView) {
            return getHeadViewCount() + mDataList.size() + 1;
        } else {
            return getHeadViewCount() + mDataList.size();
        }
    }

    @Override
    public void remove(int position) {
        // position is a data index; an out-of-range index throws inside the try and is ignored,
        // and any removal redraws all rows.
        try {
            mDataList.remove(position);
            notifyDataSetChanged();
        } catch (Exception e) {

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onCreateViewHolder can detect a staggered layout for header rows.
        this.recyclerView = recyclerView;
        // The manager is read once here, and the listener keeps using it even if the RecyclerView
        // is given a different manager later.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A new scroll listener is added every time the adapter is attached; detaching removes it.
        startLoadMore(recyclerView, layoutManager);

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the field lets a later attach install a fresh listener.
        if (mScrollListener != null) {
            recyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = null;
        }
    }

    @Override
    public void reset() {
        super.reset();
        isLoading = false;
    }

    private void startLoadMore(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {

        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll handling stops once no more data is expected or load more is off.
                if (!isNoMoreData && enableLoadMore) {
                    //向下滚动
                    if (dy > 0 && !mDataList.isEmpty()
                            && findLastVisibleItemPosition(layoutManager) + 3 >= getItemCount()) {
                        //加载更多的
                        scrollLoadMore();
                    } else {
                        // When the scroll does not trigger a load, the footer text goes back to
                        // the loading text once, replacing for example a failure message, and
                        // isResetLoading stops repeats.
                        if (isResetLoading) {
                            return;
                        }
                        //设置文案恢复到“加载中。。。”
                        if (footerViewHolder != null) {
                            footerViewHolder.tv_footer.setText(load_text);
                            isResetLoading = true;
                        }
                    }
                }


            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!isNoMoreData && enableLoadMore) {
                    // When scrolling settles, the same threshold is checked without needing a
                    // downward move.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!mDataList.isEmpty()) {
                            int index = findLastVisibleItemPosition(layoutManager);
                            // Positions include header and footer rows: with 20 rows, a last
                            // visible position of 17 gives 20 >= 20 and requests more.
                            if (index + 3 >= getItemCount()) {
                                //加载更多的
                                scrollLoadMore();
                            }
                        } else {
                            if (isResetLoading) {
                                return;
                            }
                            //设置文案恢复到“加载中。。。”
                            if (footerViewHolder != null) {
                                footerViewHolder.tv_footer.setText(load_text);
                                isResetLoading = true;
                            }
                        }
                    } else {
                        // While dragging or flinging, the footer text is reset the same way as in
                        // onScrolled.
                        if (isResetLoading) {
                            return;
                        }
                        //设置文案恢复到“加载中。。。”
                        if (footerViewHolder != null) {
                            footerViewHolder.tv_footer.setText(load_text);
                            isResetLoading = true;
                        }
                    }
                }

            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
    }


    private void scrollLoadMore() {
        // isLoading is set before the call, so repeated scroll events send one onLoadMore until
        // reset or a finish method clears it; without a listener nothing happens and isLoading
        // stays false.
        if (!isLoading && mOnRefreshListener != null) {
            isLoading = true;
            mOnRefreshListener.onLoadMore();
        }
    }

    private boolean isFooterView(int position) {
        return position >= getItemCount() - 1;
    }

    public void resetNoMoreData() {
        this.isNoMoreData = false;
        // Restores the loading style used in FooterViewHolder.bind and makes the footer visible
        // again.
        if (footerViewHolder != null) {
            footerViewHolder.tv_footer.setText(load_text);
            footerViewHolder.tv_footer.setTextSize(15);
            footerViewHolder.tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_1));
            footerViewHolder.itemView.setVisibility(View.VISIBLE);
        }

    }

    public class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data, int position) {

        }
    }

    public class FooterViewHolder extends BaseViewHolder {

        TextView tv_footer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tv_footer = (TextView) itemView.findViewById(R.id.tv_footer);

            // Padding is read only when a footer holder is built, so the padding setters affect
            // later footers only; with footerPadding 20 and top 0 the padding is 20 top and 20
            // bottom, and with top 8 it is 8 and 20.
            if (footerPadding > 0 || footerPaddingTop > 0) {
                itemView.setPaddingRelative(0, footerPaddingTop > 0 ? footerPaddingTop : footerPadding, 0, footerPadding);
            }

            // INVISIBLE hides the text while the footer keeps its space.
            if (isStaggered) {
                tv_footer.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void bind(Object data, int position) {
            // When set, the styled no_more_data1 replaces the plain text, and clearing
            // isResetLoading lets the next scroll restore the loading text.
            if (isNoMoreData) {
                tv_footer.setText(no_more_data);
                if (no_more_data1 != null) {
                    tv_footer.setText(no_more_data1);
                }
                tv_footer.setTextSize(13);
                tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_4));
                isResetLoading = false;
            } else {
                tv_footer.setText(load_text);
                tv_footer.setTextSize(15);
                tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_1));
            }
        }
    }

    /**
     * 加载失败
     */
    public void resetLoading() {
        // Shows the failure text only; isLoading and isResetLoading are left untouched, so no new
        // load is sent while isLoading stays set.
        if (footerViewHolder != null) {
            footerViewHolder.tv_footer.setText(R.string.failed_to_load);
            footerViewHolder.tv_footer.setTextSize(13);
            footerViewHolder.tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_4));
        }
    }

    public void finishLoadMore() {
        // Ends a load with more pages expected and restores the loading style; isLoading is
        // cleared even when no footer exists yet, but isResetLoading only when one does.
        isLoading = false;
        this.isNoMoreData = false;
        if (footerViewHolder != null) {
            footerViewHolder.tv_footer.setText(load_text);
            footerViewHolder.tv_footer.setTextSize(15);
            footerViewHolder.tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_1));
            isResetLoading = false;
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        // isNoMoreData stops the scroll listener from asking for more until resetNoMoreData or
        // setEnableLoadMore(true) runs; the movement method lets clickable spans in no_more_data1
        // respond to taps.
        isLoading = false;
        this.isNoMoreData = true;
        if (footerViewHolder != null) {
            footerViewHolder.tv_footer.setText(no_more_data);
            if (no_more_data1 != null) {
                footerViewHolder.tv_footer.setMovementMethod(LinkMovementMethod.getInstance());
                footerViewHolder.tv_footer.setText(no_more_data1);
            }
            footerViewHolder.tv_footer.setTextSize(13);
            footerViewHolder.tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_4));
            isResetLoading = false;
        }
    }

    public void finishLoadmoreWithError() {
        // Unlike resetLoading, this also clears isLoading, so the next scroll near the end
        // requests the load again.
        isLoading = false;
        if (footerViewHolder != null) {
            footerViewHolder.tv_footer.setText(R.string.failed_to_load);
            footerViewHolder.tv_footer.setTextSize(13);
            footerViewHolder.tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_4));
            isResetLoading = false;
        }
    }

    public void finishNoMoreDataEnableLoad() {
        // Shows the no-more-data text without setting isNoMoreData, so scrolling can still request
        // more and a rebind shows the loading text.
        isLoading = false;
        if (footerViewHolder != null) {
            footerViewHolder.tv_footer.setText(no_more_data);
            footerViewHolder.tv_footer.setTextSize(13);
            footerViewHolder.tv_footer.setTextColor(ContextCompat.getColor(mContext, R.color.CT_4));
            isResetLoading = false;
        }
    }

    public void setEnableLoadMore(boolean enable) {
        // Turning load more off also marks no more data, and the full refresh adds or removes the
        // footer row whose presence getItemCount decides.
        this.enableLoadMore = enable;
        if (!enable) {
            this.isNoMoreData = true;
        } else {
            this.isNoMoreData = false;
        }
        notifyDataSetChanged();

    }

    public void setNeedOnlyFooterView(boolean needOnlyFooterView) {
        // Nothing is notified here, so the footer row appears or disappears only at the next
        // change notification.
        this.needOnlyFooterView = needOnlyFooterView;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public boolean isNoMoreData() {
        return isNoMoreData;
    }

    public String getNo_more_data() {
        return no_more_data;
    }

    public void setNo_more_data(String no_more_data) {
        this.no_more_data = no_more_data;
    }

    public void setNo_more_data1(SpannableString no_more_data1) {
        this.no_more_data1 = no_more_data1;
    }

    public void setFooterPadding(int footerPadding) {
        this.footerPadding = footerPadding;
    }

    public void setFooterPaddingTop(int footerPaddingTop) {
        this.footerPaddingTop = footerPaddingTop;
    }

    public int findFirstVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        // Only linear managers, grid included, are handled; other managers give -1.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwarding keeps each holder's isAttached flag in step with its window state.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    public interface OnLoadMoreListener {

    }
}
