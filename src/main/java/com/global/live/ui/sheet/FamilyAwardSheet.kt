/*
 * Shows a non-cancelable, centered dialog with a family award title and up to four award entries,
 * each a cover image and a name, laid out in two rows. Everything is bound once in the init block
 * from the nullable award data, and the sheet closes only through the close icon's click handler.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import com.global.base.json.family.FamilAwardJson
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_family_award.view.*

class FamilyAwardSheet(val activity: Activity, val familAwardJson: FamilAwardJson?) : BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int? = R.layout.sheet_family_award

    init {
        // With cancel disabled, the only dismissal path in this class is the close icon handled in
        // onClick.
        isCancelable = false
        iv_close.setOnClickListener(this)
        iv_family_reward_bg.setImageResource(R.drawable.ic_family_reward)
        tv_title.text = familAwardJson?.title
        // A null award object or null list yields 0, so no branch below runs and the slots keep
        // the layout's defaults.
        val size = familAwardJson?.list?.size?:0

        // Reveal one award slot per entry, up to four
        if (size==1){
            wiv_cover_1.setImageURI(familAwardJson?.list?.get(0)?.cover)
            tv_name_1.text = familAwardJson?.list?.get(0)?.name
        }

        // Each larger count also reveals the dividers and containers needed; for example, three
        // entries show slot 2 and the second row but leave slot 4 and the second divider
        // untouched.
        if (size==2){
            view_line_1.visibility=View.VISIBLE
            ll_award_2.visibility=View.VISIBLE
            wiv_cover_1.setImageURI(familAwardJson?.list?.get(0)?.cover)
            tv_name_1.text = familAwardJson?.list?.get(0)?.name
            wiv_cover_2.setImageURI(familAwardJson?.list?.get(1)?.cover)
            tv_name_2.text = familAwardJson?.list?.get(1)?.name
        }
        if (size==3){
            view_line_1.visibility=View.VISIBLE
            ll_award_2.visibility=View.VISIBLE
            ll_row_2.visibility=View.VISIBLE
            wiv_cover_1.setImageURI(familAwardJson?.list?.get(0)?.cover)
            tv_name_1.text = familAwardJson?.list?.get(0)?.name
            wiv_cover_2.setImageURI(familAwardJson?.list?.get(1)?.cover)
            tv_name_2.text = familAwardJson?.list?.get(1)?.name
            wiv_cover_3.setImageURI(familAwardJson?.list?.get(2)?.cover)
            tv_name_3.text = familAwardJson?.list?.get(2)?.name
        }
        // Entries past index 3 are ignored, so a six-item list shows only the first four.
        if (size>=4){
            view_line_1.visibility=View.VISIBLE
            ll_award_2.visibility=View.VISIBLE
            ll_row_2.visibility=View.VISIBLE
            view_line_2.visibility=View.VISIBLE
            ll_award_4.visibility=View.VISIBLE
            wiv_cover_1.setImageURI(familAwardJson?.list?.get(0)?.cover)
            tv_name_1.text = familAwardJson?.list?.get(0)?.name
            wiv_cover_2.setImageURI(familAwardJson?.list?.get(1)?.cover)
            tv_name_2.text = familAwardJson?.list?.get(1)?.name
            wiv_cover_3.setImageURI(familAwardJson?.list?.get(2)?.cover)
            tv_name_3.text = familAwardJson?.list?.get(2)?.name
            wiv_cover_4.setImageURI(familAwardJson?.list?.get(3)?.cover)
            tv_name_4.text = familAwardJson?.list?.get(3)?.name
        }
    }

    override fun onClick(v: View?) {
        // The view is compared by reference, so clicks from any other view are ignored.
        if (v == iv_close) {
            dismiss()
        }
    }
}
