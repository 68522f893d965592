/*
 * A centered sheet that lists title and content pairs in a scroll view, with a close icon that
 * dismisses it. The constructor stores the list, caps the scroll height, fills the container once,
 * then wires the close icon.
 */
package com.global.live.widget.bottomSheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.json.live.ChatExplainJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.maxHeight.MaxHeightScrollView

class DescriptionSheet : BaseCenterSheet, View.OnClickListener {
    val des_mes: List<ChatExplainJson>

    constructor(
        activity: Activity,
        des_mes: List<ChatExplainJson>
    )
            : super(activity) {
        this.des_mes = des_mes
        // Caps the scroll view at 420dp converted to pixels, so longer lists scroll inside the
        // sheet.
        findViewById<MaxHeightScrollView>(R.id.max_height_scroll_view).setMaxHeight(UIUtils.dpToPx(420f))
        setDes()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_description
    }


    fun setDes() {
        for (chatExplainJson in des_mes) {
            // Inflated with no parent, so the root's layout_* attributes are ignored and the
            // container's default layout params apply when it is added.
            val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_description_item, null)
            val tv_topic = view.findViewById<TextView>(R.id.tv_topic)
            val tv_content = view.findViewById<TextView>(R.id.tv_content)
            tv_topic.text=chatExplainJson.title
            tv_content.text=chatExplainJson.content
            // Rows are appended in list order, and an empty list leaves the container empty.
            findViewById<LinearLayout>(R.id.des_container).addView(view)
        }
    }

    override fun onClick(p0: View?) {
        // The clicked view is compared with the close icon, and clicks on any other view are
        // ignored.
        when (p0) {
            findViewById<ImageView>(R.id.iv_close) -> {
                dismiss()

            }
        }
    }


}
