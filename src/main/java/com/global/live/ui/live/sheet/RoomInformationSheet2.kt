/*
 * Shows the room information sheet with a ViewPager2 and a RoomInformationAdapter that is fed two
 * string keys for the profile and member pages. Unlike the ViewPager version, the title and page
 * order is fixed as Profile then Member, with no RTL branch. Pager events are forwarded to a
 * MagicIndicator tab bar. A room-change listener registered while attached routes each new room
 * detail to setData, which is also called once at build time with the cached detail. Opening the
 * sheet logs the same join_live_user popup event with an identity flag.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.indicator.RoomDetailNavigatorAdapter2
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomInformationAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class RoomInformationSheet2(activity: Activity) : BaseBottomSheet(activity) {
    /**
     * Created lazily on first access in initView, using the activity passed to the constructor.
     */
    private val adapter by lazy { RoomInformationAdapter(activity) }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_room_information2
    }

    private var onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            super.updateDetail(newsDetailJson)
            setData(newsDetailJson)
        }
    }

    private fun initView() {
        if (mSheetDialog != null) {
            // The sheet height is a fixed fraction of the screen height. For example, 2000 pixels
            // gives 1566.
            mSheetDialog!!.layoutParams.height =
                (UIUtils.getScreenHeight() * 0.78338f).toInt()
        }

        val indicatorList = arrayListOf<String>().apply {
            add(resources.getString(R.string.Profile))
            add(resources.getString(R.string.Member))
        }
        // The keys are added in the same order as indicatorList, so the page at index i matches
        // tab i.
        adapter.addData("liveDetailProfileView")
        adapter.addData("liveMemberListView")

        findViewById<ViewPager2>(R.id.viewpager).adapter = adapter
        // A limit of 3 is more than the two pages present, so both pages stay created while the
        // sheet is shown.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 3

        val navigatorAdapter = RoomDetailNavigatorAdapter2(indicatorList).apply {
            // The ViewPager2 type for findViewById is inferred from the parameter of
            // registerViewPager.
            registerViewPager(findViewById(R.id.viewpager))
        }
        findViewById<MagicIndicator>(R.id.indicator).navigator = CommonNavigator(context).apply {
            isAdjustMode = true
            adapter = navigatorAdapter
        }

        // Each callback forwards the page position and scroll state to the indicator so the tab
        // highlight tracks the pager.
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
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

        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                dismiss()
            }
        }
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

    fun setData(roomDetailJson: RoomDetailJson?) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister call in onDetachedFromWindow, so room updates are delivered
        // only while the sheet is attached.
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
    }

    override fun onDetachedFromWindow() {
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        super.onDetachedFromWindow()
    }

    /**
     * This runs after every property initializer above it, so onRoomChangedListener exists before
     * initView runs.
     */
    init {
        initView()
    }
}
