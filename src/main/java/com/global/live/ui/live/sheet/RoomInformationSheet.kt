/*
 * Shows a bottom sheet with two pages, the room profile and the member list, in a ViewPager with a
 * MagicIndicator tab bar. In RTL the titles and the pages are both reversed, and the pager starts
 * on index 1, so the profile page still opens first. Room detail is pushed into both page views
 * once at build time. It is pushed again whenever RoomInstance reports an update, through a
 * listener that is registered only while the sheet is attached. Opening the sheet also logs an
 * analytics event whose identity flag depends on isFangzhu.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.KannerPagerAdapter
import com.global.live.room.R
import com.global.live.ui.indicator.RoomDetailNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.view.LiveDetailProfileView
import com.global.live.ui.live.view.LiveMemberListView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.solvevio.util.AndroidPlatformUtil

class RoomInformationSheet(activity: Activity) : BaseBottomSheet(activity) {
    private lateinit var liveDetailProfileView: LiveDetailProfileView
    private lateinit var liveMemberListView: LiveMemberListView
    private val pagerAdapter by lazy { KannerPagerAdapter<View>() }

    init {
        if (mSheetDialog != null) {
            // The sheet height is a fixed fraction of the screen height. For example, a 2000-pixel
            // screen gives (2000 × 0.78338).toInt() = 1566.
            mSheetDialog!!.layoutParams.height =
                (UIUtils.getScreenHeight() * 0.78338f).toInt()
        }

        val indicatorList = arrayListOf<String>().apply {
            // In RTL the title order is reversed. The pages below are added in the same order as
            // the titles.
            if (Language2Util.isRtl()) {
                add(resources.getString(R.string.Member))
                add(resources.getString(R.string.Profile))
            } else {
                add(resources.getString(R.string.Profile))
                add(resources.getString(R.string.Member))
            }
        }
        // Both page views are kept in fields so that setData and the page listener can reach them
        // later.
        liveDetailProfileView = LiveDetailProfileView(activity)
        liveMemberListView = LiveMemberListView(activity)
        if (Language2Util.isRtl()) {
            pagerAdapter.addData(liveMemberListView)
            pagerAdapter.addData(liveDetailProfileView)
        } else {
            pagerAdapter.addData(liveDetailProfileView)
            pagerAdapter.addData(liveMemberListView)
        }

        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter

        // The navigator receives the titles in the same order as the pages were added, so tab i
        // labels page i.
        val navigatorAdapter = RoomDetailNavigatorAdapter(indicatorList).apply {
            findViewById<ViewPager>(R.id.viewpager).let {
                registerViewPager(it)
            }
        }
        findViewById<MagicIndicator>(R.id.indicator).navigator = CommonNavigator(context).apply {
            isAdjustMode = true
            adapter = navigatorAdapter
        }

        // Each pager callback is forwarded to the indicator, so the tab highlight follows swipes
        // and programmatic page changes.
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
                // The member list is page 1, or page 0 in RTL. Its list is requested each
                // time that page is selected.
                if (position == (if (Language2Util.isRtl()) 0 else 1)) {
                    liveMemberListView.getList(true)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }
        })

        if (Language2Util.isRtl()) {
            // In RTL the profile page is at index 1, so selecting it here makes the profile the
            // first visible page, as in LTR.
            findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        }

        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                dismiss()
            }
        }
        // The cached room detail fills the pages at once if present. Later changes arrive through
        // onRoomChangedListener.
        RoomInstance.getInstance().roomDetailJson?.let {
            setData(it)
        }
        val params = hashMapOf<String, Any?>()
        // The identity parameter is 1 when isFangzhu() is true and 0 otherwise.
        if (RoomInstance.getInstance().isFangzhu()) {
            params["identity"] = 1
        } else {
            params["identity"] = 0
        }
        liveEvent(context!!, "join_live_user", "popup", params)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_room_information
    }

    /**
     * After the base dismissal, the soft keyboard of the host Activity is hidden as well.
     */
    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
        AndroidPlatformUtil.hideSoftInput(context as Activity)
    }

    private var onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            super.updateDetail(newsDetailJson)
            setData(newsDetailJson)
        }
    }

    /**
     * A null detail leaves both views unchanged. Otherwise the profile view and the member view
     * get the same object.
     */
    fun setData(roomDetailJson: RoomDetailJson?) {
        roomDetailJson?.let {
            liveDetailProfileView.updateDetail(it)
            liveMemberListView.updateDetail(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered on attach and removed on detach. Room updates therefore reach
        // setData only while the sheet is in a window.
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
    }

    override fun onDetachedFromWindow() {
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        super.onDetachedFromWindow()
    }
}
