/*
 * Shows the current room's profile as a FrameLayout panel: cover, id, member counts, title,
 * country, tags, ticket, join and follow state, announcement, level progress and room mode. The
 * constructor inflates the layout, shows either the settings or the report button depending on
 * getInstance().isFangzhu(), and sends every clickable child to this view's onClick. Views stay
 * unfilled until setData or updateDetail runs. updateDetail also sets isSelected on the join and
 * follow buttons, and onClick reads that flag to choose between joining or following and leaving
 * or unfollowing. State is shared through the RoomInstance singleton, RoomHeartManager and two
 * keys in the common preferences.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.TypeFaceInstances
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance.Companion.getInstance
import com.global.live.ui.live.activity.LiveEditModeActivity
import com.global.live.ui.live.activity.LiveSetActivity
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.ReportUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.global.base.json.EmptyJson

class LiveDetailProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    init {
        View.inflate(context, R.layout.layout_live_detail_profile, this)
        // When isFangzhu() is true, the report icon is hidden and the settings icon gets the click
        // listener; otherwise the reverse holds.
        if (getInstance().isFangzhu()) {
            findViewById<View>(R.id.iv_detail_profile_report).setVisibility(GONE)
            (findViewById<View>(R.id.iv_detail_profile_setings) as ImageView).visibility = VISIBLE
            findViewById<View>(R.id.iv_detail_profile_setings).setOnClickListener(this)
            // Both keys read -1 when never written. On a fresh install set and set_room are both
            // -1, so the dot shows. Once onClick stores 2 under key_bottom_activity_set, the check
            // set < 2 fails on later constructions.
            val set = AppInstances.getCommonPreference().getInt("key_bottom_activity_set", -1)
            val set_room = AppInstances.getCommonPreference().getInt("key_activity_set_room_mode", -1)
            // Red dot stays until the settings or room mode page has been opened
            if (set < 2 && set_room < 0) {
                (findViewById<View>(R.id.tv_detail_profile_setings_red) as FilletTextView).visibility = VISIBLE
            } else {
                (findViewById<View>(R.id.tv_detail_profile_setings_red) as FilletTextView).visibility = GONE
            }
        } else {
            (findViewById<View>(R.id.tv_detail_profile_setings_red) as FilletTextView).visibility = GONE
            (findViewById<View>(R.id.iv_detail_profile_setings) as ImageView).visibility = GONE
            (findViewById<View>(R.id.iv_detail_profile_report) as ImageView).visibility = VISIBLE
            (findViewById<View>(R.id.iv_detail_profile_report) as ImageView).setOnClickListener(this)
        }
        // Only isFangzhu() gets a listener on menu_room_mode. For others the arrow is hidden and
        // the mode text takes a 16dp end margin in the arrow's place.
        if (getInstance().isFangzhu()) {
            findViewById<View>(R.id.menu_room_mode).setOnClickListener(this)
        } else {
            (findViewById<View>(R.id.mode_right) as RtlImageView).visibility = GONE
            // The cast requires tv_room_mode_right to sit directly inside a LinearLayout, or it
            // throws ClassCastException.
            val modelayoutParams = (findViewById<View>(R.id.tv_room_mode_right) as FakeBoldTextView).layoutParams as LinearLayout.LayoutParams
            modelayoutParams.marginEnd = UIUtils.dpToPx(16f)
            (findViewById<View>(R.id.tv_room_mode_right) as FakeBoldTextView).layoutParams = modelayoutParams
        }
        (findViewById<View>(R.id.fll_detail_profile_join) as FilletLinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).setOnClickListener(this)
        findViewById<View>(R.id.iv_profile_level_question).setOnClickListener(this)
        findViewById<View>(R.id.ll_room_id).setOnClickListener(this)
        if (getInstance().isFangzhu()) {
            // The join row is hidden for isFangzhu() and shown for everyone else.
            findViewById<View>(R.id.ll_room_join).visibility = GONE
        } else {
            (findViewById<View>(R.id.ll_room_join) as LinearLayout).visibility = VISIBLE
        }
        (findViewById<View>(R.id.tv_profile_level_current) as TextView).typeface = TypeFaceInstances.getInstances().getTypeface(1)
        (findViewById<View>(R.id.tv_profile_level_upgrade) as TextView).typeface = TypeFaceInstances.getInstances().getTypeface(1)
    }

    /**
     * The !! throws NullPointerException if roomDetailJson is still null, so call this only after
     * the room detail has been loaded into RoomInstance.
     */
    fun setData() {
        updateDetail(getInstance().roomDetailJson!!)
    }

    fun updateDetail(newsDetailJson: RoomDetailJson) {
        // A null or empty cover falls back to the member's low-resolution avatar, which may itself
        // be null.
        if (newsDetailJson.room_info.cover != null && newsDetailJson.room_info.cover!!.isNotEmpty()) {
            (findViewById<View>(R.id.iv_detail_profile) as FilletWebImageView).setImageURI(newsDetailJson.room_info.cover)
        } else {
            (findViewById<View>(R.id.iv_detail_profile) as FilletWebImageView).setImageURI(newsDetailJson.room_info.member?.avatar_urls?.lowResolution)
        }
        (findViewById<View>(R.id.tv_room_id) as TextView).text = resources.getString(R.string.room_id) + ":" + getInstance().roomId
        (findViewById<View>(R.id.tv_detail_profile_member) as FakeBoldTextView).text = (newsDetailJson.room_info.group_info?.cur_user_cnt
                ?: 0L).toString()
        (findViewById<View>(R.id.tv_detail_profile_member_max) as FakeBoldTextView).text = "/" + (newsDetailJson.room_info.group_info?.max_user
                ?: 0L)
        // Title and country go through StringUtil.setText rather than assigning text directly.
        StringUtil.setText(findViewById<View>(R.id.tv_detail_name) as FakeBoldTextView, newsDetailJson.room_info.title)
        StringUtil.setText(findViewById<View>(R.id.tv_detail_profile_country) as FakeBoldTextView, newsDetailJson.room_info.flag?.country)
        // Tags are joined with commas, and a comma goes in before each entry after the first. When
        // theme_list is null or empty, tv_detail_profile_tag keeps whatever text it had before.
        if (newsDetailJson.room_info.theme_list != null && newsDetailJson.room_info.theme_list!!.isNotEmpty()) {
            val tags = StringBuffer()
            for (liveTagJson in newsDetailJson.room_info.theme_list!!) {
                if (tags.isNotEmpty()) {
                    tags.append(",")
                }
                if (liveTagJson.name != null && liveTagJson.name!!.isNotEmpty()) {
                    tags.append(liveTagJson.name)
                }
                (findViewById<View>(R.id.tv_detail_profile_tag) as FakeBoldTextView).text = tags.toString()
            }
        }
        (findViewById<View>(R.id.tv_detail_profile_ticket) as FakeBoldTextView).text = (newsDetailJson.room_info.ticket
                ?: 0L).toString()
        // A joined room hides the ticket row and shows a grey "Joined" button with isSelected
        // false. Otherwise isSelected is true, which onClick reads as "not yet joined".
        if (newsDetailJson.room_info.group_info != null && newsDetailJson.room_info.group_info!!.joined) {
            (findViewById<View>(R.id.ll_detail_profile_ticket) as LinearLayout).visibility = GONE
            (findViewById<View>(R.id.fll_detail_profile_join) as FilletLinearLayout).isSelected = false
            (findViewById<View>(R.id.fll_detail_profile_join) as FilletLinearLayout).getFilletViewModel().setFillColor(ContextCompat.getColor(context, R.color.CL_3))
            (findViewById<View>(R.id.tv_detail_profile_join) as FakeBoldTextView).setText(R.string.Joined)
            (findViewById<View>(R.id.tv_detail_profile_join) as FakeBoldTextView).setTextColor(ContextCompat.getColor(context, R.color.CT_4))
        } else {
            (findViewById<View>(R.id.fll_detail_profile_join) as FilletLinearLayout).isSelected = true
            (findViewById<View>(R.id.ll_detail_profile_ticket) as LinearLayout).visibility = VISIBLE
            (findViewById<View>(R.id.fll_detail_profile_join) as FilletLinearLayout).getFilletViewModel().setFillColor(ContextCompat.getColor(context, R.color.CC_7))
            (findViewById<View>(R.id.tv_detail_profile_join) as FakeBoldTextView).setText(R.string.Join)
            (findViewById<View>(R.id.tv_detail_profile_join) as FakeBoldTextView).setTextColor(ContextCompat.getColor(context, R.color.CB))
        }

        // Follow state works the same way: isSelected false means following (grey), and true means
        // not following, drawn with a three-colour fill.
        if (newsDetailJson.room_info.group_info != null && newsDetailJson.room_info.group_info!!.following) {
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).isSelected = false
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).getFilletViewModel().setFillColor(ContextCompat.getColor(context, R.color.CL_3))
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).setText(resources.getString(R.string.Following))
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).setTextColor(ContextCompat.getColor(context, R.color.CT_4))
        } else {
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).isSelected = true
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).getFilletViewModel().setColors(intArrayOf(ColorUtils.parseColor("#D967FF"), ColorUtils.parseColor("#FF3399"), ColorUtils.parseColor("#FF8359")))
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).setText(resources.getString(R.string.Follow))
            (findViewById<View>(R.id.tv_follow) as FilletLabelTextView).setTextColor(ContextCompat.getColor(context, R.color.CB))
        }
        // anchor_announcements may be null, in which case null title and content are passed on.
        StringUtil.setText((findViewById<View>(R.id.tv_detail_profile_instruction_title) as FakeBoldTextView), newsDetailJson.anchor_announcements?.title)
        StringUtil.setText( (findViewById<View>(R.id.tv_detail_profile_instruction_content) as FakeBoldTextView), newsDetailJson.anchor_announcements?.content)


        (findViewById<View>(R.id.tv_profile_level_current) as TextView).text = "LV." + (newsDetailJson.room_info.room_exp?.level
                ?: 0).toString()
        (findViewById<TextView>(R.id.tv_profile_level_upgrade)).text = "LV." + ((newsDetailJson.room_info.room_exp?.level
                ?: 0) + 1).toString()
        (findViewById<View>(R.id.progressBar_profile_level) as ProgressBar).progress = newsDetailJson.room_info.room_exp?.cur_rate
                ?: 0
        // The total needed is cur_exp + upgrade_exp. For example, cur_exp 300 and upgrade_exp 700
        // give 1000, and both numbers are formatted by NumberUtils.getTwoStepStr. Missing values
        // count as 0.
        val twoStepStr = NumberUtils.getTwoStepStr(((newsDetailJson.room_info.room_exp?.upgrade_exp
                ?: 0L) + (newsDetailJson.room_info.room_exp?.cur_exp ?: 0L)).toDouble())
        val twoStepStr2 = NumberUtils.getTwoStepStr(((newsDetailJson.room_info.room_exp?.cur_exp ?: 0L).toDouble()))
        // In right-to-left layouts the two parts are swapped, so the text still reads
        // current/total in reading order.
        if (Language2Util.isRtl()) {
            (findViewById<View>(R.id.tv_profile_level_progress) as FakeBoldTextView).text = twoStepStr + "/" + twoStepStr2
        } else {
            (findViewById<View>(R.id.tv_profile_level_progress) as FakeBoldTextView).text = twoStepStr2 + "/" + twoStepStr
        }
        (findViewById<View>(R.id.tv_room_mode_right) as FakeBoldTextView).text = when (newsDetailJson.room_info.mode_id) {
            // mode_id 0 to 3 map to publish, friend, family and lock mode, and any other value
            // falls back to publish mode.
            0L -> {
                resources.getString(R.string.publish_mode)
            }
            1L -> {
                resources.getString(R.string.friend_mode)
            }
            2L -> {
                resources.getString(R.string.family_mode)
            }
            3L -> {
                resources.getString(R.string.lock_mode)
            }
            else -> {
                resources.getString(R.string.publish_mode)
            }
        }

    }

    override fun onClick(v: View?) {
        // The handler goes on only when FastClickUtils.isFastClick() returns true; otherwise the
        // tap is dropped.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        // The clicked view is matched by identity against each child looked up again with
        // findViewById.
        if (v == findViewById<View>(R.id.iv_detail_profile_setings)) {
            (findViewById<View>(R.id.tv_detail_profile_setings_red) as FilletTextView).visibility = GONE
            // Storing 2 here is what keeps the red dot hidden the next time the view is built.
            AppInstances.getCommonPreference().edit().putInt("key_bottom_activity_set", 2).apply()
            LiveSetActivity.open(context, 2)
        } else if (v == findViewById<View>(R.id.iv_detail_profile_report)) {
            ReportUtils.report(context, "room", null, getInstance().roomId)
        } else if (v == findViewById<View>(R.id.fll_detail_profile_join)) {
            // isSelected true, set by updateDetail when not joined, opens the join sheet; false
            // leads to the quit confirmation. The context must be an Activity for the cast to
            // succeed.
            if (v != null && v.isSelected) {
                JoinRoomMicSheet((context as Activity), "2").showOption()
            } else {
                liveQuitGroup()
            }
        } else if (v == findViewById<View>(R.id.tv_follow)) {
            // Following sends 1 to RoomLiveApi.follow, and the unfollow path below sends 2 after a
            // confirmation.
            if (v != null && v.isSelected) {
                RoomLiveApi().follow(getInstance().roomId, 1).mainThread().progressSubscribe({ json: EmptyJson? ->
                    ToastUtil.showLENGTH_SHORT(R.string.followed_successfully)
                    // On success only the cached roomJson flag changes and the room managers are
                    // told to refresh. The button here is restyled only when updateDetail runs
                    // again.
                    getInstance().roomJson?.group_info?.following = true
                    RoomHeartManager.getInstance().refreshDetail()
                    getInstance().updateFollowGroup()
                })
            } else {
                // Unfollowing needs a confirmation, and Cancel closes the dialog without any
                // request.
                GLAlertDialog.Builder(context)
                        .setMessage(R.string.Hiya_room_unfollow_confirm, R.string.Hiya_room_unfollow_title)
                        .setCancel(R.string.cancel, null)
                        .setConfirm(R.string.Confirm) { _ ->
                            RoomLiveApi().follow(getInstance().roomId, 2).mainThread().progressSubscribe({ json: EmptyJson? ->
                                getInstance().roomJson?.group_info?.following = false
                                // Mirrors the follow path, with the cached flag cleared and the
                                // same two refresh calls.
                                RoomHeartManager.getInstance().refreshDetail()
                                getInstance().updateFollowGroup()
                            })
                        }
                        .show()
            }
        } else if (v == findViewById<View>(R.id.iv_profile_level_question)) {
            // Opens the room level page from the live config, where web_url_config or its
            // room_level_url may be null.
            HiyaBase.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.room_level_url)
        } else if (v == findViewById<View>(R.id.menu_room_mode)) {
            // Checked again here even though only isFangzhu() users get this listener in init.
            if (getInstance().isFangzhu()) {
                LiveEditModeActivity.open(context)
            }
        } else if (v == findViewById<View>(R.id.ll_room_id)) {
            // Copies the room id as its plain numeric string.
            TBUtils.copyTxt(getInstance().roomId.toString(), R.string.copied)
        }
    }

    /**
     * Reached from onClick when the room is already joined, and public for other callers. It asks
     * for confirmation, then hands the request to RoomHeartManager along with a success callback
     * and this context.
     */
    fun liveQuitGroup() {
        GLAlertDialog.Builder(context)
                .setMessage(R.string.Sure_to_unjoin_the_room, R.string.Unjoin)
                .setConfirm(R.string.Confirm) { _ ->
                    RoomHeartManager.getInstance().liveQuitGroup({
                        // The callback clears the cached joined flag before calling
                        // updateJoinGroup, so that call sees the new state.
                        getInstance().roomJson?.group_info?.joined = false
                        getInstance().updateJoinGroup()
                    }, context)
                }.show()
    }
}
