/*
 * Supplies a ViewPager2 with three pages, each a SongListFragment for HOT, HISTORY or MINE. Each
 * page's fragment is created with its own position as the list type.
 */
package com.global.live.ui.live.sheet

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.global.live.ui.live.fragment.SongListFragment

/**
 * 歌曲列表 Adapter
 */
class SongAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return SONG_LIST_COUNT
    }

    override fun createFragment(position: Int): SongListFragment {
        // Any position outside 0..2 falls back to a HOT list. The pager only asks for positions
        // below getItemCount.
        return when (position) {
            HOT -> SongListFragment.newInstance(HOT)
            HISTORY -> SongListFragment.newInstance(HISTORY)
            MINE -> SongListFragment.newInstance(MINE)
            else -> SongListFragment.newInstance(HOT)
        }
    }

    companion object {
        const val SONG_LIST_COUNT = 3
        const val HOT = 0
        const val HISTORY = 1
        const val MINE = 2
    }
}
