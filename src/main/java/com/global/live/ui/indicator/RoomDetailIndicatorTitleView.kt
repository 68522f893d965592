package com.global.live.ui.indicator

import android.content.Context

/** Tab of the room detail pages: text tab with a count badge. */
class RoomDetailIndicatorTitleView(context: Context) : CrumbIndicatorTitleView(context)
