/*
 * Supplies layout_chat_name_self to GroupNameBaseView, which inflates it and fills name, level and
 * role.
 */
package com.global.live.ui.group.view

import android.content.Context
import android.util.AttributeSet
import com.global.live.app.R

class GroupNameSelfView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : GroupNameBaseView(context, attrs, defStyle) {

    override fun getLayoutId(): Int {
        return R.layout.layout_chat_name_self
    }
}
