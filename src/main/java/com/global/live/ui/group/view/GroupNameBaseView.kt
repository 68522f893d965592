/*
 * Base row for a group member's name. The constructor inflates the layout id that a subclass
 * returns from getLayoutId into this frame, and setData then fills the level, name and role badge
 * from a MemberJson.
 */
package com.global.live.ui.group.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.live.app.R
import com.global.live.ui.family.width.FamilyLevelView

open class GroupNameBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this)
    }

    /**
     * Subclasses override this, and it is called during base construction, so an override must not
     * rely on subclass fields.
     */
    open fun getLayoutId(): Int = 0

    fun setData(memberJson: MemberJson?) {
        val role = memberJson?.role
        findViewById<FamilyLevelView>(R.id.familyLevelView).setData(memberJson?.level_info)
        findViewById<TextView>(R.id.tv_name).text = memberJson?.name
        // The badge is made visible again first because an earlier call may have hidden it; role 1
        // gets the owner icon, role 2 the admin icon, and any other or null role hides it.
        findViewById<ImageView>(R.id.iv_role).visibility = View.VISIBLE
        when (role) {
            1 -> {
                findViewById<ImageView>(R.id.iv_role).setImageResource(R.drawable.ic_group_owner)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_role).setImageResource(R.drawable.ic_group_admin)
            }
            else -> {
                findViewById<ImageView>(R.id.iv_role).visibility = View.GONE
            }
        }
    }
}
