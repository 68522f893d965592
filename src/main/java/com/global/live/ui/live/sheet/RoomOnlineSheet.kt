/*
 * Shows a bottom sheet with the layout sheet_live_online. It returns its refresh layout from
 * isNeedLec. upDataCurIndicator rebuilds the tab title list with the online count and asks the
 * navigator adapter, if one is set, to redraw.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.animation.Animation

import androidx.fragment.app.Fragment

import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.room.R
import com.global.live.ui.indicator.OnlineIndicatorAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class RoomOnlineSheet(activity: Activity, pos: Int? = null) : BaseBottomSheet(activity),
    View.OnClickListener {
    private val fragments = arrayListOf<Fragment>()
    private val list = arrayListOf<String>()
    private var navigatorAdapter: OnlineIndicatorAdapter? = null

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_online

    }

    override fun isNeedLec(): View? {
        return findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)

    }

    override fun onClick(v: View?) {
    }

    private fun upDataCurIndicator(vipCount: Int, onlineCount: Int) {
        // Clearing first leaves the list with exactly one title after each call. For example,
        // onlineCount 12 gives the localized Online text followed by "(12)".
        if (list.isNotEmpty()) list.clear()
        list.add(resources.getString(R.string.Online) + "(" + onlineCount + ")")
        // The safe call skips the refresh while navigatorAdapter is null.
        navigatorAdapter?.notifyDataSetChanged()
    }
}
