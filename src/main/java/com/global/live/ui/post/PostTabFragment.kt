package com.global.live.ui.post

import com.global.live.base.BaseFragment

/**
 * Host of the post tabs (feed, following, family). The child tabs report to it through these
 * calls; how it shows them is up to the host's own layout.
 */
abstract class PostTabFragment : BaseFragment() {

    /**
     * @param familyMode true while the family tab shows its not-joined list (the recommended
     * families), false while it shows the joined family's posts.
     */
    abstract fun setBg(familyMode: Boolean)

    /**
     * @param count new posts in the following tab, to show on that tab; only positive counts are
     * sent.
     */
    abstract fun setFocusCount(count: Int)
}
