/*
 * Hosts a followers tab and a following tab in a ViewPager with a top indicator, and sends an
 * equip item through EquipSendUtils to the member tapped in either list. The companion open
 * overloads put the caller tag, an item and the starting tab into the intent, and initView reads
 * them back. initView builds both fragments, routes each fragment's item clicks to equipSend,
 * orders tabs and pages by layout direction, and attaches the navigator and pager adapters. A
 * page-change listener forwards pager movement to the indicator so it tracks swipes.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.global.base.json.account.MemberJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.json.live.RelationCardsJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter
import com.global.live.ui.indicator.FollowNavigatorAdapter
import com.global.live.utils.EquipSendUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

import kotlinx.android.synthetic.main.activity_follow.*

class SendFollowActivity : BaseActivity(), View.OnClickListener {
    // Pages in pager order; their order is reversed in right-to-left layouts, so a pager index
    // means different tabs by direction.
    private val fragments = arrayListOf<Fragment>()
    private var followersFragment: SendFollowersFragment? = null
    private var followingFragment: SendFollowingFragment? = null
    // Read from the intent in initView; it stays null when the activity was opened through the
    // relation-card overload.
    private var privilegeJson: PrivilegeJson? = null
    private var from: String? = null

    override fun initView() {
        // Tab index in left-to-right order, where 0 is Following and 1 is Followers; it defaults
        // to 0.
        val currentItem = intent.getIntExtra(INTENT_CURRENT_ITEM, 0)
        privilegeJson = intent.getParcelableExtra(INTENT_PRIVILEGE_ITEM)
        from = intent.getStringExtra(INTENT_FROM)
        val titles = arrayListOf<String>()
        followersFragment = SendFollowersFragment.newInstance()
        followingFragment = SendFollowingFragment.newInstance()
        // Both lists share one handler, and the clicked position is ignored.
        followersFragment?.onItemClick = { item, position ->
            equipSend(item)
        }
        followingFragment?.onItemClick = { item, position ->
            equipSend(item)
        }
        // Tabs are mirrored in right-to-left layouts
        if (RtlUtils.isRtl()) {
            // Titles and fragments are added in the same order so that each indicator label
            // matches its page.
            titles.add(resources.getString(R.string.Followers))
            titles.add(resources.getString(R.string.Following))
            fragments.add(followersFragment!!)
            fragments.add(followingFragment!!)
        } else {
            titles.add(resources.getString(R.string.Following))
            titles.add(resources.getString(R.string.Followers))
            fragments.add(followingFragment!!)
            fragments.add(followersFragment!!)
        }
        val commonNavigatorAdapter = FollowNavigatorAdapter(titles)
        commonNavigatorAdapter.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = commonNavigatorAdapter
        indicator.navigator = commonNavigator
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // Each pager callback is passed unchanged to the indicator; without this, the indicator
        // would not follow swipes.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }

        })
        // Maps the requested left-to-right index onto the reversed page list. With 2 pages,
        // currentItem 0 becomes page 1, which is the Following fragment in right-to-left order.
        if (RtlUtils.isRtl()) {
            viewpager.currentItem = fragments.size - 1 - currentItem
        } else {
            viewpager.currentItem = currentItem
        }
        // Only the back arrow is registered with this activity as its click listener.
        iv_arrow_left.setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_follow
    }

    override fun onClick(v: View?) {
        // The click goes on only when FastClickUtils.isFastClick() returns true; otherwise it is
        // dropped.
        if (!FastClickUtils.isFastClick()){
            return
        }
        when(v){
            iv_arrow_left -> onBackPressed()
        }
    }

    fun equipSend(memberJson: MemberJson) {
        // Sends only when the activity was opened with a PrivilegeJson. The relation-card open()
        // overload does not put one, so a tap then sends nothing.
        EquipSendUtils.equipSend(this, memberJson, privilegeJson ?: return, from, true)
    }

    companion object {
        /**
         * Extra keys shared by the open overloads and initView; a changed key must change on both
         * sides.
         */
        const val INTENT_RELATION_ITEM = "relationCardsJson"
        const val INTENT_PRIVILEGE_ITEM = "privilegeJson"
        const val INTENT_FROM = "from"
        const val INTENT_CURRENT_ITEM = "currentItem"
        /**
         * currentItem uses left-to-right tab order, and the default 0 opens the Following tab.
         */
        fun open(context: Context, from: String?, privilegeJson: PrivilegeJson, currentItem: Int = 0) {
            val intent = Intent(context, SendFollowActivity::class.java)
            intent.putExtra(INTENT_FROM, from)
            intent.putExtra(INTENT_PRIVILEGE_ITEM, privilegeJson)
            intent.putExtra(INTENT_CURRENT_ITEM, currentItem)
            context.startActivity(intent)
        }
        /**
         * Puts the relation card under INTENT_RELATION_ITEM in place of the privilege extra.
         */
        fun open(context: Context, from: String?, relationCardsJson: RelationCardsJson, currentItem: Int = 0) {
            val intent = Intent(context, SendFollowActivity::class.java)
            intent.putExtra(INTENT_FROM, from)
            intent.putExtra(INTENT_RELATION_ITEM, relationCardsJson)
            intent.putExtra(INTENT_CURRENT_ITEM, currentItem)
            context.startActivity(intent)
        }
    }
}
