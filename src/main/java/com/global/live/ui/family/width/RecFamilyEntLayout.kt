/*
 * Shows a family entry card that switches between a "not joined" prompt and a summary of the given
 * family, and sends taps either to the recommended family list or to that family's details page.
 * The layout is inflated into this FrameLayout in init, so the findViewById lookups in setData
 * find its children. setData stores the family and toggles the child views. The click listener
 * reads family, uid and from only when a tap happens, so all three can be set at any time before
 * the user taps.
 */
package com.global.live.ui.family.width

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.family.RecFamilyListActivity
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioImageView

class RecFamilyEntLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Compared with the signed-in account on click to choose between the "see_family" and
     * "see_others" events.
     */
    var uid: Long? = null
    var family: FamilyBaseInfoJson? = null
    /**
     * Source tag passed both to the analytics events and to whichever activity is opened.
     */
    var from: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rec_family_ent, this)
        setOnClickListener {
            // The tap is handled only when isFastClick() returns true; otherwise nothing is logged
            // or opened.
            if (FastClickUtils.isFastClick()) {
                // No family means the user has not joined one, so the tap logs "join_family" and
                // opens the recommended list.
                if (family == null) {
                    liveEvent(
                        context,
                        "click",
                        "join_family",
                        hashMapOf<String, Any?>(Pair("from", from))
                    )
                    RecFamilyListActivity.open(context,from)
                } else {
                    // isSelf(uid) only changes which event is logged; the details page opens
                    // either way.
                    if (AccountManager.getInstance().isSelf(uid)) {
                        liveEvent(
                            context,
                            "click",
                            "see_family",
                            hashMapOf<String, Any?>(Pair("from", from))
                        )
                    } else {
                        // This event carries no "from" parameter, unlike the other two.
                        liveEvent(context, "click", "see_others",)
                    }

                    // family is a mutable property, so it is read with ?. here.
                    FamilyDetailsActivity.open(context, family?.family_id, from)
                }
            }
        }

    }

    /**
     * Both branches set the same set of child views, so calling this again with the other state
     * leaves no stale views showing.
     */
    fun setData(family: FamilyBaseInfoJson?) {
        this.family = family
        if (family == null) {
            findViewById<FakeBoldTextView>(R.id.tv_family_join_num).visibility = View.GONE
            findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.GONE
            findViewById<FilletLabelTextView>(R.id.tv_family_ent_join).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_family_ent_back).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_family_name).setText(R.string.You_haven_joined_the_family)
            findViewById<RatioImageView>(R.id.iv_family_ent_icon).visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.wiv_family_ent_icon).visibility = View.GONE
            findViewById<WebImageView>(R.id.wiv_family_right_icon).visibility = View.GONE
            findViewById<WebImageView>(R.id.wiv_family_ent_bg).setImageResource(R.drawable.ic_family_ent_bg)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_family_join_num).visibility = View.VISIBLE
            findViewById<FilletLabelTextView>(R.id.tv_family_ent_join).visibility = View.GONE
            findViewById<RtlImageView>(R.id.iv_family_ent_back).visibility = View.VISIBLE
            // Null counts show as 0; for example, cur_cnt 12 with max_cnt null gives "12/0".
            findViewById<FakeBoldTextView>(R.id.tv_family_join_num).text =
                "${family.cur_cnt ?: 0}/${family.max_cnt ?: 0}"
            findViewById<FakeBoldTextView>(R.id.tv_family_name).text = family.name ?: ""
            // Only roles 1 and 2 get the pending-application badge; every other role hides it.
            when (family.role) {
                1, 2 -> {
                    if ((family.apply_count ?: 0) > 0) {
                        findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.VISIBLE
                        // The count is capped in the text: 150 shows "99+", 7 shows "7".
                        findViewById<FilletTextView>(R.id.tv_family_msg_cnt).text =
                            if ((family.apply_count ?: 0) > 99) "99+" else "${family.apply_count}"
                    } else
                        findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.GONE
                }
                else -> findViewById<FilletTextView>(R.id.tv_family_msg_cnt).visibility = View.GONE
            }

            findViewById<RatioImageView>(R.id.iv_family_ent_icon).visibility = View.GONE
            findViewById<WebImageView>(R.id.wiv_family_ent_icon).visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.wiv_family_ent_icon).setImageURI(family.cover?.lowResolution)
            // A null level_info passes null for both the background and the right icon.
            findViewById<WebImageView>(R.id.wiv_family_ent_bg).setImageURI(family.level_info?.bg)
            findViewById<WebImageView>(R.id.wiv_family_right_icon).visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.wiv_family_right_icon)
                .setImageURI(family.level_info?.icon)

        }

    }
}
