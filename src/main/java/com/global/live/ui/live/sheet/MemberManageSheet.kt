/*
 * Offers admin actions on a room member in a bottom sheet and reports the chosen action to the
 * caller through one callback. Each tap dismisses the sheet, and the cancel row reports nothing.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class MemberManageSheet constructor(activity: Activity) :BaseBottomSheet(activity) ,View.OnClickListener{

    /**
     * Receives 1 for set admin, 2 for remove admin and 3 for remove member; while it is null, taps
     * only close the sheet.
     */
    var onClick:((Int) -> Unit)? = null

    init {
        findViewById<TextView>(R.id.tv_set_admin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_remove_admin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_remove_member).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_remove_cancel).setOnClickListener(this)
    }


    override fun getLayoutResId(): Int? = R.layout.sheet_live_member_manage

    override fun onClick(v: View?) {
            if (v == findViewById<TextView>(R.id.tv_set_admin)){
                onClick?.invoke(1)
            }
            else if (v == findViewById<TextView>(R.id.tv_remove_admin)){
                onClick?.invoke(2)
            }
            else if (v == findViewById<TextView>(R.id.tv_remove_member)){
                onClick?.invoke(3)
            }

            // Runs after the callback for every tap, including cancel, so callers get at most one
            // code per showing.
            dismiss()
    }

}
