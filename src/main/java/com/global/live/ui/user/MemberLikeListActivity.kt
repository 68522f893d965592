package com.global.live.ui.user

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.MemberLikeNavigatorAdapter
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.scwang.smart.refresh.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_member_like_list.*

class MemberLikeListActivity : BaseActivity(), View.OnClickListener {
    // Pages are indexed by position, so this order must match the order of titles.
    private val fragments = arrayListOf<Fragment>()
    val dp11 by lazy { UIUtils.dpToPx(11f) }
    var id = 0L
    override fun getLayoutResId(): Int = R.layout.activity_member_like_list

    override fun initView() {
        // Falls back to 0 when the extra is missing; the same id goes to both fragments.
        id = intent.getLongExtra(KEY_ID, 0)
        val titles = arrayListOf<String>()
        titles.add(resources.getString(R.string.Like_me))
        titles.add(resources.getString(R.string.I_like))
        fragments.add(MemberLikeListFragment.newInstance(0, id))
        fragments.add(MemberLikeListFragment.newInstance(1, id))
        viewpager.adapter = BaseFragmentPagerAdapter2(this, fragments)
        val adapter = MemberLikeNavigatorAdapter(titles)
        adapter.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdapter(adapter)
        indicator.setNavigator(commonNavigator)
        // Without forwarding these three callbacks, the indicator would not move when the user
        // swipes between pages.
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
                // Sends the page position, 0 or 1, as "type", which matches the type given to that
                // page's fragment.
                liveEvent("show", "liked_list", hashMapOf<String, Any>(Pair("type", position)))
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        iv_left.setOnClickListener(this)
    }

    override fun onResume() {
        // The field is static, so the value applies to every ClassicsFooter. Setting it on resume
        // and resetting it on pause limits the text to the time this screen is in front.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.No_more_data)
        super.onResume()
    }

    override fun onPause() {
        ClassicsFooter.REFRESH_FOOTER_NOTHING = ""
        super.onPause()
    }

    companion object {
        const val KEY_ID = "id"

        @JvmStatic
        fun open(context: Context, id: Long = 0) {
            val intent = Intent(context, MemberLikeListActivity::class.java)
            intent.putExtra(KEY_ID, id)
            context.startActivity(intent)
        }
    }

    override fun onClick(view: View?) {
        // The back arrow reacts only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (view == iv_left) {
                onBackPressed()
            }
        }
    }
}
