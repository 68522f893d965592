/*
 * Holds a list of views as ViewPager pages, and each page's key is the view itself. Every page is
 * rebuilt after notifyDataSetChanged. In right-to-left layouts, new views go to the front so the
 * paging order is mirrored.
 */
package com.global.live.base.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.global.base.utils.Language2Util

class KannerPagerAdapter<T : View> : PagerAdapter() {
    var views: ArrayList<T> = ArrayList()
    private var mCurrentView: View? = null
    /**
     * A View can have only one parent, so any old parent is cleared first; this removes all of
     * that parent's children, not just this one.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        views[position].parent?.apply {
            (this as ViewGroup).removeAllViews()
        }
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (position >= 0 && position < count) {
            container.removeView(obj as View)
        }
    }

    override fun getItemPosition(any: Any): Int {
        // notifyDataSetChanged sets the counter to count, so the next count queries return
        // POSITION_NONE. For example, with 3 views, 3 queries do so, which makes ViewPager
        // recreate every page.
        if (mChildCount > 0) {
            mChildCount--
            return POSITION_NONE
        }
        return super.getItemPosition(any)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        mCurrentView = obj as View
    }

    val primaryItem: View?
        get() = mCurrentView
    private var mChildCount = 0
    override fun notifyDataSetChanged() {
        mChildCount = count
        super.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    fun addData(data: T) {
        if (Language2Util.isRtl()) {
            // For example, adding A, B and C in RTL gives [C, B, A].
            views.add(0, data)
        } else {
            views.add(data)
        }
    }
}
