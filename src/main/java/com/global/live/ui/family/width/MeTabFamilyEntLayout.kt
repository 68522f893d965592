/*
 * Shows a clickable family entry that switches between a not-joined panel and a joined panel.
 * setData stores the family and fills the joined panel with the member count, name,
 * pending-application badge and level images. The click listener set up in init reads family, uid
 * and from only at click time, so the caller sets uid and from separately from setData. With no
 * family, a click logs join_family and opens the recommended family list. Otherwise it logs an
 * event chosen by uid and opens that family's details.
 */
package com.global.live.ui.family.width

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.family.RecFamilyListActivity
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView

class MeTabFamilyEntLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_me_tab_family_ent, this)
        setOnClickListener {
            // Logging and navigation run only when FastClickUtils.isFastClick() returns true; any
            // other result drops the click.
            if (FastClickUtils.isFastClick()) {
                if (family == null) {
                    liveEvent(context, "click", "join_family",
                            HashMap<String, String?>().apply {
                                this["from"] = from
                            })
                    RecFamilyListActivity.open(context, from)
                } else {
                    // When uid is the signed-in account, the see_family event carries from;
                    // otherwise see_others is logged without it. Both paths open the same details
                    // screen.
                    if (AccountManager.getInstance().isSelf(uid)) {
                        liveEvent(context, "click", "see_family",
                                HashMap<String, String?>().apply {
                                    this["from"] = from
                                })
                    } else {
                        liveEvent(context, "click", "see_others")
                    }
                    FamilyDetailsActivity.open(context, family?.family_id, from)
                }
            }
        }
    }

    var uid: Long? = null
    var family: FamilyBaseInfoJson? = null
    /**
     * Passed into both click events and both opened activities.
     */
    var from: String? = null

    fun setData(family: FamilyBaseInfoJson?) {
        this.family = family
        if (family == null) {
            findViewById<ConstraintLayout>(R.id.cl_no_join).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_join).visibility = View.GONE
            findViewById<WebImageView>(R.id.wiv_family_ent_bg).setImageResource(R.drawable.ic_no_family_ent_bg)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_no_join).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_join).visibility = View.VISIBLE
            // Builds "cur/max" with null counts shown as 0, so cur_cnt 12 and max_cnt 50 give
            // "12/50".
            val contentText = SpannableString(StringBuilder().append(family.cur_cnt ?: 0L).append('/').append(family.max_cnt ?: 0L))
            val indexStart = contentText.indexOf((family.cur_cnt ?: 0L).toString())
            // The text starts with the current count, so indexStart is 0 and the span covers its
            // digits, 0 to 2 in "12/50". A null cur_cnt displays as "0" but gives a length of 0,
            // which leaves the bold span empty.
            val indexEnd = indexStart + (family.cur_cnt?.toString()?.length ?: 0)
            contentText.setSpan(StyleSpan(Typeface.BOLD), indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<FakeBoldTextView>(R.id.tv_family_join_num).text = contentText
            findViewById<FakeBoldTextView>(R.id.tv_family_name).text = family.name ?: ""
            // Only roles 1 and 2 can see the pending-application badge, and it appears only when
            // apply_count is above zero.
            if (family.role == 1 || family.role == 2) {
                if ((family.apply_count ?: 0) > 0) {
                    findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.VISIBLE
                    // Counts above 99 show as "99+", so 150 shows "99+" and 42 shows "42".
                    findViewById<FilletTextView>(R.id.tv_family_msg_cnt).text = if ((family.apply_count ?: 0) > 99) "99+" else family.apply_count.toString()
                } else {
                    findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.GONE
                }
            } else {
                findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.GONE
            }
            findViewById<WebImageView>(R.id.wiv_family_ent_icon).setImageURI(family.cover?.lowResolution)
            findViewById<WebImageView>(R.id.wiv_family_ent_bg).setImageURI(family.level_info?.bg)
            findViewById<WebImageView>(R.id.wiv_family_right_icon).setImageURI(family.level_info?.icon)
        }
    }
}
