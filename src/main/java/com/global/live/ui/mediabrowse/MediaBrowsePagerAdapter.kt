/*
 * Serves a fixed list of preview fragments by position, and only the current page is resumed.
 */
package com.global.live.ui.mediabrowse

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The pages of the media browser.
 */
class MediaBrowsePagerAdapter(fm: FragmentManager, private val fragments: List<BasePreviewFragment>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the same list instance each time; position must be inside the list.
     */
    override fun getItem(position: Int): BasePreviewFragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
