package com.global.live.ui.indicator

import android.content.Context

/** Tab of the follow lists: text tab with a count badge. */
class FollowIndicatorTitleView(context: Context) : CrumbIndicatorTitleView(context)
