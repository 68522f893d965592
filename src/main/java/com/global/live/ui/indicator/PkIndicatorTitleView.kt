package com.global.live.ui.indicator

import android.content.Context

/** Tab of the PK and song sheets: text tab with a count badge. */
class PkIndicatorTitleView(context: Context) : CrumbIndicatorTitleView(context)
