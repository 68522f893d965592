/*
 * Uses the same count display, click handling and privacy check as the other top-visitor view but
 * inflates layout_user_details_top_visitor_new. setData must supply the member before taps,
 * because onClick and the privacy check read the stored field. An allowed tap opens the followers
 * or visitors list. A stat event with isDress follows every accepted tap.
 */
package com.global.live.ui.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.me.FollowersActivity
import com.global.live.ui.me.VisitedMemberActivity
import com.global.live.utils.NumberUtils
import com.global.live.utils.UserDetailsStat
import com.global.live.widget.FakeBoldTextView

class UserDetailsTopVisitorNewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    init {
        // The inflated children become children of this FrameLayout, which is why the click rows
        // can be found right after.
        LayoutInflater.from(context).inflate(R.layout.layout_user_details_top_visitor_new, this)
        findViewById<LinearLayout>(R.id.ll_followers).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_visitors).setOnClickListener(this)
    }

    var memberJson: MemberJson? = null
    var isDress: Boolean? = null
    override fun onClick(v: View?) {
        // Clicks go through only when isFastClick returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<LinearLayout>(R.id.ll_followers)) {
                if (isUserDataAuthority()) {
                    // A missing member id is sent as 0L, while the visitors branch passes the
                    // nullable id as is.
                    FollowersActivity.open(context, memberJson?.id ?: 0L)
                }
                // Logged regardless of the permission result.
                UserDetailsStat.stat("fans", memberJson, isDress, context)
            } else if (v == findViewById<LinearLayout>(R.id.ll_visitors)) {
                if (isUserDataAuthority()) {
                    VisitedMemberActivity.open(context, memberJson?.id)
                }
                UserDetailsStat.stat("visitors", memberJson, isDress, context)
            }
        }
    }

    fun setData(memberJson: MemberJson?) {
        this.memberJson = memberJson
        // When memberJson is null, the stored member becomes null and both count texts stay
        // unchanged.
        if (memberJson != null) {
            StringUtil.setText(findViewById<FakeBoldTextView>(R.id.tv_visitors), memberJson.visit_num?.let { NumberUtils.getOneStepStr(it) }, "0")
            StringUtil.setText(findViewById<FakeBoldTextView>(R.id.tv_followers), memberJson.fans_num?.let { NumberUtils.getOneStepStr(it) }, "0")
        }
    }

    /**
     * 判断是否有观看用户数据权限
     */
    fun isUserDataAuthority(): Boolean {
        // Viewing one's own profile skips every privacy rule.
        if (AccountManager.getInstance().isSelf(memberJson?.id)) {
            //检查是否是自己，是直接显示
            return true
        }
        // A null member or privacy value goes to else: toast, then false. With privacy 1, only
        // atted 2 reaches the final true.
        when (memberJson?.user_data_privacy) {
            0 -> { //公开
                return true
            }
            1 -> { //仅好友可见
                if (memberJson?.atted != 2) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Unable_to_view_this_user_setting_is_only_visible_to_friends)
                    return false
                }
            }
            else -> {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Due_to_the_user_settings)
                return false
            }
        }
        return true
    }
}
