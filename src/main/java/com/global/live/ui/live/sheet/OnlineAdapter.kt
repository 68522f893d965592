/*
 * Supplies ViewPager2 pages for a room's online and friend lists, and count (default one) sets how
 * many pages there are.
 */
package com.global.live.ui.live.sheet

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.global.live.base.BaseFragment
import com.global.live.ui.live.fragment.RoomFriendFragment
import com.global.live.ui.live.fragment.RoomOnlineFragment

class OnlineAdapter(activity: FragmentActivity, val count: Int = 1):FragmentStateAdapter(activity) {
    companion object{
        const val ONLINE = 0
        const val FRIEND = 1
    }
    override fun getItemCount(): Int {
        return count
    }

    override fun createFragment(position: Int): BaseFragment {
         // With several pages, 0 is the online list, 1 the friend list and any other index the
         // online list; a single page is always the friend list.
         if(count>1){
             return when (position) {
                 ONLINE -> RoomOnlineFragment()
                 FRIEND -> RoomFriendFragment()
                 else -> RoomOnlineFragment()
             }
         }
        return RoomFriendFragment()
    }
}
