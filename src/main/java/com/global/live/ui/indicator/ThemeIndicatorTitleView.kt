package com.global.live.ui.indicator

import android.content.Context

/** Tab of the room theme picker: text tab with a count badge. */
class ThemeIndicatorTitleView(context: Context) : CrumbIndicatorTitleView(context)
