/*
 * A non-cancelable sheet that prompts the user to complete their profile. It fills the title and
 * up to two gift previews from the guide data, and logs a show event tagged with the caller's
 * source. The close button dismisses it, while the go button opens the profile editor and then
 * dismisses.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.ProfileGuideJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.user.EditInfoActivity_V3
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_profile_guide.view.*

class ProfileGuideSheet(
    activity: Activity,
    data: ProfileGuideJson? = null,
    from: String? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    init {
        setCancelable(false)
        iv_close.setOnClickListener(this)
        tv_go.setOnClickListener(this)

        data?.let {
            tv_topic.text = it.title
            // Each side uses one gift_list entry. A missing entry leaves that side's views
            // untouched. If the entry's word fails isNNNEmpty, its label row is hidden while the
            // image still loads.
            if (it.gift_list?.getOrNull(0) != null) {
                wiv_left.setImageURI(it.gift_list!![0].url)
                if (it.gift_list!![0].word.isNNNEmpty()) {
                    tv_left.text = it.gift_list!![0].word
                } else {
                    ll_left.visibility = View.GONE
                }
            }

            if (it.gift_list?.getOrNull(1) != null) {
                wiv_right.setImageURI(it.gift_list!![1].url)
                if (it.gift_list!![1].word.isNNNEmpty()) {
                    tv_right.text = it.gift_list!![1].word
                } else {
                    ll_right.visibility = View.GONE
                }
            }
        }
        // The show event is sent even when data is null, and from may be null in the extras.
        val extra = hashMapOf<String, Any?>()
        extra["from"] = from
        context.liveEvent("show", "complete_profile_guide", extra)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_profile_guide
    }

    override fun onClick(v: View?) {
        if (v == iv_close) {
            dismiss()
        } else if (v == tv_go) {
            // The editor gets a fixed source tag before this sheet closes.
            EditInfoActivity_V3.open(context, "profile_page_popup")
            dismiss()
        }
    }
}
