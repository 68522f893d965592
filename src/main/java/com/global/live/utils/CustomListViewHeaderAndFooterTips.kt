package com.global.live.utils

import com.scwang.smart.refresh.footer.ClassicsFooter

object CustomListViewHeaderAndFooterTips {

    /**
     * Lists show no "no more data" line at their end unless a screen sets one while it is shown.
     */
    @JvmStatic
    fun customListViewHeaderAndFooterTips() {
        ClassicsFooter.REFRESH_FOOTER_NOTHING = ""
    }
}
