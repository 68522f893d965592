/*
 * Renders the top stats strip of a user profile from the layout_user_details_top_new layout: room,
 * visitor, following and follower counts, each opening its list screen when tapped. setData stores
 * the member and fills the counters. isDress is assigned directly by the caller. Both fields are
 * read only when a tap happens, so they need to be set first. Taps on visitors and followers also
 * log a stat event with isDress.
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
import com.global.live.app.R
import com.global.live.ui.live.activity.RoomsActivity
import com.global.live.ui.me.FollowersActivity
import com.global.live.ui.me.FollowingActivity
import com.global.live.ui.me.VisitedMemberActivity
import com.global.live.utils.NumberUtils
import com.global.live.utils.UserDetailsStat

class UserDetailsTopNewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyle
), View.OnClickListener {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_details_top_new, this)
        findViewById<LinearLayout>(R.id.ll_room).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_visitors).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_following).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_followers).setOnClickListener(this)
    }

    /**
     * Source of the id for every screen opened from onClick; it stays null until setData runs.
     */
    var memberJson: MemberJson? = null
    /**
     * Forwarded unchanged to UserDetailsStat; nothing in this class assigns it.
     */
    var isDress :Boolean? = null

    override fun onClick(v: View?) {
        // The click acts only when FastClickUtils.isFastClick() returns true; otherwise it is
        // dropped.
        if (!FastClickUtils.isFastClick()) return
        // Compares the clicked view with each row wired in init; an unmatched view triggers
        // nothing.
        when (v) {
            findViewById<LinearLayout>(R.id.ll_room) -> RoomsActivity.open(
                context,
                memberJson?.id ?: 0
            )
            findViewById<LinearLayout>(R.id.ll_visitors) -> {
                VisitedMemberActivity.open(
                    context,
                    memberJson?.id
                )
                UserDetailsStat.stat(
                    "visitors",
                    memberJson,
                    isDress,
                    context
                )
            }
            findViewById<LinearLayout>(R.id.ll_following) -> FollowingActivity.open(
                context,
                memberJson?.id
            )
            findViewById<LinearLayout>(R.id.ll_followers) -> {
                FollowersActivity.open(
                    context,
                    memberJson?.id
                )
                // The follower row is logged under the event name "fans", not "followers".
                UserDetailsStat.stat(
                    "fans",
                    memberJson,
                    isDress,
                    context
                )
            }
        }
    }

    /**
     * With a null member, the field is cleared but the four counters keep whatever they showed
     * before.
     */
    fun setData(memberJson: MemberJson?) {
        this.memberJson = memberJson
        if (memberJson != null) {
            // getOneStepStr formats each present count. An absent count gives null, and "0" is
            // supplied alongside for that case.
            StringUtil.setText(findViewById(R.id.tv_visitors), memberJson.visit_num?.let {
                NumberUtils.getOneStepStr(it)
            }, "0")
            StringUtil.setText(findViewById(R.id.tv_following), memberJson.follow_num?.let {
                NumberUtils.getOneStepStr(it)
            }, "0")
            StringUtil.setText(findViewById(R.id.tv_followers), memberJson.fans_num?.let {
                NumberUtils.getOneStepStr(it)
            }, "0")
            StringUtil.setText(
                findViewById(R.id.tv_room),
                memberJson.join_room_cnt?.let { NumberUtils.getOneStepStr(it) },
                "0"
            )
        }
    }
}
