/*
 * Hosts a two-tab pager: the friend list on tab 0 and friend requests on tab 1. Each tab is a
 * FriendsFragment built with its own mode value. The tab indicator is kept in step with the pager
 * through a page-change callback that forwards scroll, select and state events. The intent's type
 * picks the starting tab, so the default type 0 opens the requests tab.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.compat.statusbar.StatusBarCompat
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.FriendIndicatorAdapter
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

/**
 * 好友列表
 */
class FriendsActivity: BaseActivity() {
    companion object {
        fun open(context: Context, type: Int? = 0) {
            val intent = Intent(context, FriendsActivity::class.java)
            // Defaults to 0, which makes setViewPager2 open the requests tab.
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    var mid: Long? = null

    private lateinit var fragments: ArrayList<Fragment>
    private lateinit var navigatorAdapter: FriendIndicatorAdapter
    var type: Int = 0

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        fragments = arrayListOf()
        type = intent.getIntExtra("type",0)
        setViewPager2()
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            onBackPressed()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_friends
    }

    /**
     * Titles in the same order as fragments, so title index n labels page n.
     */
    private var list = ArrayList<String>()
    private fun setViewPager2() {
        // Page 0 is built with mode 1 and page 1 with mode 0, which is the reverse of their tab
        // positions.
        fragments.add(FriendsFragment.newInstance(1))
        fragments.add(FriendsFragment.newInstance(0))
        findViewById<ViewPager2>(R.id.viewpager).adapter =
            BaseFragmentPagerAdapter2(this, fragments)
        var title1 = resources.getString(R.string.habi_friend_list)
        list.add(title1)
        var title2 = resources.getString(R.string.habi_friend_request)
        list.add(title2)
        navigatorAdapter = FriendIndicatorAdapter(list)
        navigatorAdapter.registerViewPager(findViewById(R.id.viewpager))
        val commonNavigator = CommonNavigator(this)
        // Adjust mode makes the tabs share the indicator's width instead of scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator

        // Every pager event is passed on to the MagicIndicator, so its highlight follows swipes as
        // well as taps.
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(position,positionOffset,positionOffsetPixels)

            }

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)

            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }

        })

        // Type 0 moves to page 1, the requests tab. Any other type leaves the pager on page 0, the
        // friend list.
        if(type == 0) {
            findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        }
    }


}
