/*
 * Holds the item list behind a RecyclerView adapter and follows each list change with the matching
 * change notification, either a full refresh or a positional insert or remove. Every mutator edits
 * mDataList first and notifies second. Most bulk add and set methods then call reset, an empty
 * hook that subclasses use to clear paging state. getItemCount reports the list size, and the two
 * find helpers ask the layout manager for the last visible row, giving -1 for managers they do not
 * handle.
 */
package com.global.live.base.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.global.base.utils.UiHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public Context mContext;

    /**
     * Live backing list, and getData returns this same object, so edits made through it are not
     * shown until the caller triggers a notify.
     */
    public List<T> mDataList = new ArrayList<>();

    public BaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends and redraws every row; a null or empty list still triggers the full refresh and
     * reset.
     */
    public void addData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(data);
        }
        notifyDataSetChanged();
        reset();
    }

    /**
     * Range insert that starts at the old size: with 10 items and 3 added it calls
     * notifyItemRangeInserted(10, 3), and with nothing added the count is 0.
     */
    public void addRange(List<T> data) {
        int before = mDataList.size();
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(data);
        }
        notifyItemRangeInserted(before, mDataList.size() - before);
        reset();
    }

    /**
     * A null item is not added, yet the full refresh and reset still run.
     */
    public void addData(T data) {
        if (data != null) {
            mDataList.add(data);
        }
        notifyDataSetChanged();
        reset();
    }

    public void addData(int position, T data) {
        if (data != null) {
            mDataList.add(position, data);
        }
        notifyDataSetChanged();
        reset();

    }

    /**
     * 添加列表元素 显示添加动画
     */
    public void addDataInserted(List<T> data) {
        int before = mDataList.size();
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(data);
        }
        notifyItemRangeInserted(before, mDataList.size() - before);
        reset();
    }

    /**
     * Only a non-null item is added and announced, at the last index reported by getItemCount;
     * reset is not called here.
     */
    public void addDataInserted(T data) {
        if (data != null) {
            mDataList.add(data);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addDataInserted(int position, T data) {
        if (data != null) {
            mDataList.add(position, data);
            notifyItemInserted(position);

        }
    }

    /**
     * Same steps as addRange and addDataInserted(List).
     */
    public void addDataRange(List<T> data) {
        int before = mDataList.size();
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(data);
        }


        notifyItemRangeInserted(before, mDataList.size() - before);
        reset();
    }

    public void setData(List<T> data) {
        this.mDataList.clear();
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(data);
        }
        notifyDataSetChanged();
        reset();
    }

    /**
     * The list is replaced at once, but notifyDataSetChanged is handed to
     * UiHandler.postActionDelay with a delay of 0 instead of being called directly, while reset
     * runs immediately.
     */
    public void setDataPost(List<T> data) {
        this.mDataList.clear();
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(data);
        }
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

        reset();
    }

    public void reset() {

    }

    /**
     * Replaces the item in place; a position at or past the end is ignored, and position must not
     * be negative.
     */
    public void refreshData(T data, int position) {
        if (position < mDataList.size()) {
            mDataList.set(position, data);
            notifyDataSetChanged();
        }
    }

    /**
     * Prepends in order, so the first element of data becomes index 0; reset is not called.
     */
    public void addFrontData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            mDataList.addAll(0, data);
        }
        notifyDataSetChanged();

    }

    public void insertFirst(T data) {
        mDataList.add(0, data);
        notifyItemInserted(0);
    }

    public void insert(int position, T data) {
        mDataList.add(position, data);
        notifyItemInserted(position);
    }

    public void insertLast(T data) {
        mDataList.add(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataList;
    }


    /**
     * After the removal, the rows from position to the end are marked changed so they rebind with
     * their new positions; with 5 items and position 1 this is notifyItemRangeChanged(1, 3).
     */
    public void remove(int position) {
        mDataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataList.size() - position);
    }

    /**
     * Removes the first element equal to data, if there is one, and refreshes all rows.
     */
    public void remove(T data) {
        mDataList.remove(data);
        notifyDataSetChanged();
    }

    /**
     * removeAll drops every element that equals one in collection.
     */
    public void removeList(Collection<?> collection) {
        mDataList.removeAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Besides the removal, this rebinds the row just before position.
     */
    public void removeFix(int position) {
        mDataList.remove(position);
        notifyItemRemoved(position);
        notifyItemChanged(position - 1);
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns an adapter position, or -1 when the manager is neither linear nor staggered;
     * GridLayoutManager counts as linear because it extends LinearLayoutManager.
     */
    public int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            // findLastVisibleItemPositions fills one entry per span, and the highest entry is
            // returned.
            int max = -1;
            for (int lastPosition : lastPositions) {
                if (lastPosition > max) {
                    max = lastPosition;
                }
            }
            return max;
        }
        return -1;
    }

    /**
     * Only linear managers, grid included, are handled; staggered and other managers give -1.
     */
    public int findLastCompletelyVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        return -1;
    }

}
