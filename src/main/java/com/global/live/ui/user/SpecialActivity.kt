/*
 * Shows two swipeable pages, Special and Supporter, for one member in a ViewPager2 with a tab
 * indicator above it. The page to start on and the member are passed in as intent extras by open()
 * and read back in initView. A page-change callback sends every scroll event to the indicator and
 * shows the right icon only on the first page. While the screen is in the foreground, onResume
 * puts this screen's no-more-data text into a static footer field, and onPause clears it again.
 */
package com.global.live.ui.user

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.MemberLikeNavigatorAdapter
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.scwang.smart.refresh.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_special.*

class SpecialActivity : BaseActivity(), View.OnClickListener {
    // Index of the page to start on, read from KEY_TAB (default 0); ViewPager2 clamps values
    // outside the two pages.
    var tab = 0
    var member: MemberJson? = null
    private val fragments = arrayListOf<Fragment>()
    val dp11 by lazy { UIUtils.dpToPx(11f) }


    override fun getLayoutResId(): Int {
        return R.layout.activity_special
    }

    override fun initView() {
        tab = intent.getIntExtra(KEY_TAB, 0)
        member = intent.getParcelableExtra("member")
        // Titles must be in the same order as the fragments: index 0 is Special, index 1 is
        // Supporter.
        val list = arrayListOf<String>()
        list.add(getResources().getString(R.string.Special))
        list.add(getResources().getString(R.string.Supporter))

        // Both pages get the same member, which each one passes in its fragment arguments.
        fragments.add(SpecialFragment.newInstance(member))
        fragments.add(SupporterFragment.newInstance(member))

        viewpager.adapter = BaseFragmentPagerAdapter2(this,fragments)
        val adapter = MemberLikeNavigatorAdapter(list)
        adapter.registerViewPager(viewpager)
        val navigator = CommonNavigator(this)
        navigator.adapter = adapter
        indicator.navigator = navigator
        // Indicator and pager are not linked any other way, so this callback forwards every scroll
        // state for the tabs to follow swipes.
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
                // The right icon opens the relation info page, so it is shown only on the Special
                // page.
                if (position == 0) {
                    iv_right.visibility = View.VISIBLE
                } else {
                    iv_right.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        // Runs after the callback is registered and jumps to the page without animation.
        viewpager.setCurrentItem(tab,false)
        iv_left.setOnClickListener(this)
        iv_right.setOnClickListener(this)
    }

    override fun onResume() {
        // The static footer text is set before super runs and is cleared in onPause, so it holds
        // this text only while this screen is resumed.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.No_more_data)
        super.onResume()
    }

    override fun onPause() {
        ClassicsFooter.REFRESH_FOOTER_NOTHING = ""
        super.onPause()
    }


    override fun onClick(v: View) {
        // A click is handled only when isFastClick() returns true.
        if(FastClickUtils.isFastClick()){
            if (v === iv_left) {
                onBackPressed()
            }else if(v === iv_right){
                // If web_url_config is null, the URL passed here is null.
                SchemeUtils.openActivityByUrl(this, LiveConfig.getLiveConfig().web_url_config?.info_relation_url)
            }
        }
    }

    companion object {
        const val KEY_TAB = "tab"
        @JvmStatic
        fun open(context: Context, tab: Int = 0,member: MemberJson?) {
            val intent = Intent(context, SpecialActivity::class.java)
            intent.putExtra(KEY_TAB,tab)
            intent.putExtra("member",member)
            context.startActivity(intent)
        }
    }
}
