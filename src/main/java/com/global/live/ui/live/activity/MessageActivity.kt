/*
 * A message center with three tabs in a ViewPager2, each backed by a fragment created with a type
 * code of 1, 2 or 4. A MessageNavigatorAdapter drives the MagicIndicator tab strip, and page
 * callbacks are relayed to it by hand. Selecting a page calls show on its fragment. The
 * default_tab extra picks the starting page by type code, and setBadge lets callers push unread
 * data to the tab strip.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.global.base.json.account.MemberJson
import com.global.base.json.live.UnreadJson
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.MessageNavigatorAdapter
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class MessageActivity : BaseActivity() {
    var default_tab = 0
    var member: MemberJson? = null
    override fun getLayoutResId(): Int = R.layout.activity_live_message

    /**
     * Kept as a field so setBadge can reach it. It stays null until initView runs.
     */
    var navigatorAdapter: MessageNavigatorAdapter? = null
    var from: String? = ""
    /**
     * Positions in this list must line up with the titles, because onPageSelected looks fragments
     * up by page index.
     */
    private val fragments = ArrayList<Fragment>()
    override fun initView() {
        from = intent.getStringExtra("from")
        default_tab = intent.getIntExtra("default_tab", 0)

        val titles = ArrayList<String>()
        titles.add(resources.getString(R.string.post_message))
        titles.add(resources.getString(R.string.follow_message))
        titles.add(resources.getString(R.string.System_Notification))
        // The list is built in the same order as the titles: codes 1 and 2 use MessageFragment and
        // code 4 uses SystemMessageFragment.
        fragments.add(MessageFragment.newInstance(1))
        fragments.add(MessageFragment.newInstance(2))
        fragments.add(SystemMessageFragment.newInstance(4))

        val navigatorAdapter = MessageNavigatorAdapter(titles)
        this.navigatorAdapter = navigatorAdapter
        navigatorAdapter.registerViewPager(findViewById(R.id.viewpager))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // The pager adapter wraps the same list, so page i is fragments[i].
        findViewById<ViewPager2>(R.id.viewpager).adapter = BaseFragmentPagerAdapter2(this, fragments)
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(i: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(i)
                // Type checks are needed because the list mixes two fragment classes that each
                // have their own show.
                if (fragments[i] is MessageFragment) {
                    (fragments[i] as MessageFragment).show()
                }
                if (fragments[i] is SystemMessageFragment) {
                    (fragments[i] as SystemMessageFragment).show()
                }
            }

            override fun onPageScrollStateChanged(i: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(i)
            }
        })
        // A limit of 3 covers every tab, so no fragment is torn down while swiping.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 3

        // default_tab is a type code, not an index: 4 opens page 2. A value of 0 or any unlisted
        // value leaves the pager on page 0.
        when (default_tab) {
            1 -> {
                findViewById<ViewPager2>(R.id.viewpager).currentItem = 0
            }
            2 -> {
                findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
            }
            4 -> {
                findViewById<ViewPager2>(R.id.viewpager).currentItem = 2
            }
        }
    }


    /**
     * The safe call makes this a no-op before initView has run.
     */
    fun setBadge(unreadJson: UnreadJson?) {
        navigatorAdapter?.setBadge(unreadJson)
    }
    companion object {
        /**
         * Unlike the shop screen, from defaults to null here.
         */
        fun open(context: Context, from: String? = null, default_tab: Int = 0) {
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("default_tab", default_tab)
            context.startActivity(intent)
        }


    }
}
