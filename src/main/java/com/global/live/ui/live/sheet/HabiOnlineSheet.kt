/*
 * Shows two swipeable tabs, online users and room members, as fragments in a ViewPager2, with a
 * MagicIndicator tab strip kept in step by a page change callback. Each fragment reports a count
 * through its flushData callback. The sheet stores that count and rebuilds both tab titles, adding
 * the count in parentheses. The titles list is handed once to the indicator adapter and then
 * changed in place, followed by a notify. EventBus registration starts when the sheet is shown and
 * ends on dismiss, and a ClickUserEvent closes the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.global.base.ext.thanZero
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.room.R
import com.global.live.ui.indicator.OnlineIndicatorAdapter
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.fragment.OnlineRoomFragment
import com.global.live.ui.live.fragment.RoomMemberFragment
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * item picks the starting tab: 0 opens the online page and any other value opens the member page.
 * pos is only passed on to OnlineRoomFragment.newInstance.
 */
class HabiOnlineSheet(activity: Activity, item: Int = 0, pos: Int? = null) :
    BaseBottomSheet(activity), View.OnClickListener {
    private val fragments = ArrayList<Fragment>()
    /**
     * This is the same instance given to OnlineIndicatorAdapter, so upDataCurIndicator must clear
     * and refill it rather than assign a new list.
     */
    private val list: MutableList<String> = ArrayList()
    /**
     * These hold the counts last reported by each fragment. A count for which thanZero does not
     * hold gives a title with no number.
     */
    var curOnlineCnt = 0
    var curMemberCnt = 0
    private var navigatorAdapter: OnlineIndicatorAdapter? = null
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_online
    }

    override fun isNeedLec(): View {
        return findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
    }


    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
    }


    override fun onClick(v: View) {
    }

    init {
        // Sets the sheet to 70% of screen height, so a 2000 px screen gives 1400 px.
        mSheetDialog?.let { it.layoutParams.height = (UIUtils.getScreenHeight() * 0.7f).toInt() }
        val onLineFragment = OnlineRoomFragment.newInstance(pos)
        onLineFragment.flushData = { integer ->
            curOnlineCnt = integer
            upDataCurIndicator()
        }
        fragments.add(onLineFragment)
        val roomMemberFragment = RoomMemberFragment.newInstance()
        roomMemberFragment.flushData = { integer ->
            curMemberCnt = integer
            upDataCurIndicator()
        }
        fragments.add(roomMemberFragment)
        // The order of fragments must match the order of titles in list: index 0 is online and
        // index 1 is member.
        findViewById<ViewPager2>(R.id.viewpager2).adapter =
            BaseFragmentPagerAdapter2(context as FragmentActivity, fragments)
        list.add(resources.getString(R.string.Online))
        list.add(resources.getString(R.string.Member))
        navigatorAdapter = OnlineIndicatorAdapter(list)
        navigatorAdapter!!.registerViewPager(findViewById<View>(R.id.viewpager2) as ViewPager2)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // Forwards every ViewPager2 scroll, select and state event to the indicator so its
        // highlight follows swipes.
        findViewById<ViewPager2>(R.id.viewpager2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                findViewById<MagicIndicator>(R.id.indicator)
                    .onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }
        })
        // Any nonzero item, negatives included, selects page 1.
        if (item == 0) {
            findViewById<ViewPager2>(R.id.viewpager2).currentItem = 0
        } else {
            findViewById<ViewPager2>(R.id.viewpager2).currentItem = 1
        }
    }

    /**
     * The isRegistered guard keeps a second show from registering twice, which EventBus rejects
     * with an exception.
     */
    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.showOption(rootView, isTop, isShowNav)
    }


    /**
     * Unregisters after the dismiss so a closed sheet no longer receives events.
     */
    override fun performDismiss() {
        super.performDismiss()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread. A ClickUserEvent posted from anywhere dismisses this sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickUser(event: ClickUserEvent) {
        dismiss()
    }

    /**
     * Rebuilds both titles whenever either count changes. For example, curOnlineCnt 5 and
     * curMemberCnt 0 give the online title with "(5)" and a plain member title, if thanZero holds
     * only for 5.
     */
    private fun upDataCurIndicator() {
        list.clear()
        if (curOnlineCnt.thanZero()) {
            list.add(resources.getString(R.string.Online) + "(" + curOnlineCnt + ")")
        } else {
            list.add(resources.getString(R.string.Online))
        }
        if (curMemberCnt.thanZero()) {
            list.add(resources.getString(R.string.Member) + "(" + curMemberCnt + ")")
        } else {
            list.add(resources.getString(R.string.Member))
        }
        if (navigatorAdapter != null) {
            navigatorAdapter!!.notifyDataSetChanged()
        }
    }
}
