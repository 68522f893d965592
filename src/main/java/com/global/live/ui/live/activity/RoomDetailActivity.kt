/*
 * Shows the detail page of the room held by the RoomInstance singleton: cover, id, title, level
 * progress, join cost, join state and a row of online member avatars. initView sets click
 * listeners, starts the asynchronous member load, fills the level grid from the live config and
 * then calls updateData. updateData reads everything from roomDetailJson. After a join, or a
 * confirmed quit, updateData runs again so the join button reflects the new state. The settings
 * icon is shown only when isFangzhu returns true.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.utils.Language2Util
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomLevelAdapter
import com.global.live.ui.live.sheet.HabiOnlineSheet
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.user.LiveAvatarView

class RoomDetailActivity : BaseParent2Activity(), View.OnClickListener {

    /**
     * Created on first use, which happens in getOnlineMember during initView.
     */
    private val roomApi: RoomApi by lazy { RoomApi() }

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, RoomDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    var adapter: RoomLevelAdapter? = null

    override fun initView() {
        findViewById<RtlImageView>(R.id.iv_left).setOnClickListener(this)
        StatusBarCompat.setLightStatusBar(window, false)
        // The content is pushed down by the status bar height; the cast requires ll_content's
        // parent layout to be a FrameLayout, otherwise it throws ClassCastException.
        val statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        (findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams).topMargin =
            statusBarHeight
        getOnlineMember()
        adapter = RoomLevelAdapter(this)
        findViewById<RecyclerView>(R.id.rv_level).adapter = adapter
        // The room levels are laid out four per row, and the grid stays empty unless the
        // isNNNEmpty check on room_level_config passes.
        findViewById<RecyclerView>(R.id.rv_level).layoutManager = GridLayoutManager(this, 4)
        if (LiveConfig.getLiveConfig().room_level_config.isNNNEmpty()) adapter?.setData(LiveConfig.getLiveConfig().room_level_config!!)
        // When the check fails, iv_set keeps its layout visibility and gets no listener, so
        // onClick never receives a click from it.
        if (RoomInstance.getInstance().isFangzhu()) {
            findViewById<RtlImageView>(R.id.iv_set).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_set).setOnClickListener(this)
        }
        findViewById<LinearLayout>(R.id.ll_all_members).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_join_room).setOnClickListener(this)
        updateData()
    }

    fun updateData() {
        // With no room detail loaded, the method returns before touching any view, leaving the
        // layout defaults in place.
        val roomDetail = RoomInstance.getInstance().roomDetailJson ?: return
        // A missing or empty cover falls back to the room member's low-resolution avatar.
        if (roomDetail.room_info.cover.isNullOrEmpty()) {
            findViewById<FilletWebImageView>(R.id.iv_detail_profile).setImageURI(roomDetail.room_info.member?.avatar_urls?.lowResolution)
        } else {
            findViewById<FilletWebImageView>(R.id.iv_detail_profile).setImageURI(roomDetail.room_info.cover)
        }
        findViewById<TextView>(R.id.tv_room_id).text =
            resources.getString(R.string.room_id) + ":" + RoomInstance.getInstance().roomId
        StringUtil.setText(findViewById<TextView>(R.id.tv_detail_name), roomDetail.room_info.title)
        findViewById<TextView>(R.id.tv_level).text = "LV." + (roomDetail.room_info.room_exp?.level ?: 0)
        // A full rate with zero experience left to upgrade counts as the top level, so both labels
        // show the same level; otherwise the next label is level + 1, e.g. level 3 gives "LV.4". A
        // null room_exp shows "LV.0" and "LV.1".
        if (roomDetail.room_info.room_exp?.cur_rate == 100 && roomDetail.room_info.room_exp?.upgrade_exp == 0L) {
            findViewById<TextView>(R.id.tv_next_level).text = "LV." + (roomDetail.room_info.room_exp?.level ?: 0)
        } else {
            findViewById<TextView>(R.id.tv_next_level).text = "LV." + ((roomDetail.room_info.room_exp?.level ?: 0) + 1)
        }
        // Scale the progress bar to the current rate once the background has been laid out
        findViewById<RtlImageView>(R.id.iv_left).post {
            // The width is the background width minus 4dp, scaled by cur_rate/100; e.g. a 204px
            // background at 1px per dp with rate 35 gives (204 - 4) * 0.35 = 70px. Posting defers
            // this until layout, so fl_level_bg has a measured width.
            val layoutParams = findViewById<View>(R.id.view_level_progress).layoutParams
            layoutParams.width =
                ((findViewById<FrameLayout>(R.id.fl_level_bg).width.toFloat() - UIUtils.dpToPx(4f)) * ((roomDetail.room_info.room_exp?.cur_rate ?: 0) / 100f)).toInt()
            findViewById<View>(R.id.view_level_progress).layoutParams = layoutParams
        }
        findViewById<TextView>(R.id.tv_join_coin).text =
            (roomDetail.room_info.ticket ?: 0L).toString() + " " + resources.getString(R.string.Coins)
        // isSelected doubles as the join state for onClick: selected means not yet joined, so a
        // tap opens the join sheet.
        if (roomDetail.room_info.group_info?.joined == true) {
            findViewById<TextView>(R.id.tv_join_room).isSelected = false
            findViewById<TextView>(R.id.tv_join_room).setText(R.string.Joined)
        } else {
            findViewById<TextView>(R.id.tv_join_room).isSelected = true
            findViewById<TextView>(R.id.tv_join_room).setText(R.string.Join)
        }
        // v1 is the total experience for the next level (cur_exp + upgrade_exp), v2 the current
        // amount; e.g. 300 and 700 give "300/1000" left-to-right, and the order is swapped for
        // RTL.
        var v1 = NumberUtils.getTwoStepStr((roomDetail.room_info.room_exp?.upgrade_exp ?: 0L) + (roomDetail.room_info.room_exp?.cur_exp ?: 0L))
        var v2 = NumberUtils.getTwoStepStr(roomDetail.room_info.room_exp?.cur_exp ?: 0L)
        if (Language2Util.isRtl()) findViewById<TextView>(R.id.tv_level_progress).text =
            "$v1/$v2"
        else findViewById<TextView>(R.id.tv_level_progress).text =
            "$v2/$v1"
    }

    /**
     * Adds an avatar for each of the first four members (indices 0 to 3), then a view with the
     * member count after them. Views are appended to ll_member rather than replacing what is
     * already there. A failed request shows a long toast.
     */
    private fun getOnlineMember() {
        roomApi.liveGroupMemberList(RoomInstance.getInstance().roomId, "").mainThread().compose(bindUntilEvent()).subscribe({ t ->
            t?.list?.forEachIndexed { index, memberJson ->
                if (index <= 3) {

                    val avatar = LiveAvatarView(this@RoomDetailActivity)
                    avatar.setAvatar(memberJson.member)
                    val layoutParams = LinearLayout.LayoutParams(UIUtils.dpToPx(26f), UIUtils.dpToPx(26f))
                    layoutParams.marginEnd = UIUtils.dpToPx(4f)
                    avatar.layoutParams = layoutParams
                    findViewById<LinearLayout>(R.id.ll_member).addView(avatar)
                }
            }
            val view = LayoutInflater.from(this@RoomDetailActivity).inflate(R.layout.layout_live_member_cnt, null)
            val tv_num = view.findViewById<TextView>(R.id.tv_num)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(26f))
            // A null count leaves the text null, so the label shows nothing.
            tv_num.text = t?.member_cnt?.toString()
            view.layoutParams = layoutParams
            findViewById<LinearLayout>(R.id.ll_member).addView(view)
        }) { e ->
            ToastUtil.showLENGTH_LONG(e)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_room_detail
    }

    /**
     * Each branch compares the clicked view with a view looked up by id; a null view matches no
     * branch.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<RtlImageView>(R.id.iv_left) -> {
                onBackPressed()
            }
            findViewById<RtlImageView>(R.id.iv_set) -> {
                LiveSetActivity.open(this, 2)
            }

            findViewById<LinearLayout>(R.id.ll_all_members) -> {
                val onlinePop: HabiOnlineSheet = HabiOnlineSheet(this, 1)
                onlinePop.showOption()
            }
            findViewById<TextView>(R.id.tv_join_room) -> {

                // Joining goes through the sheet, which refreshes the page from its join callback;
                // tapping while already joined asks to leave instead.
                if (findViewById<TextView>(R.id.tv_join_room).isSelected) {
                    JoinRoomMicSheet(this, "2").apply {
                        setOnJoin {
                            updateData()
                        }
                        showOption()
                    }
                } else {
                    liveQuitGroup()
                }
            }
        }
    }

    /**
     * Asks for confirmation first. Only when the quit succeeds does the callback clear joined on
     * roomJson's group_info, call updateJoinGroup and refresh via updateData, which reads
     * roomDetailJson.
     */
    fun liveQuitGroup() {
        GLAlertDialog.Builder(this).setMessage(R.string.Sure_to_unjoin_the_room, R.string.Unjoin).setConfirm(R.string.Confirm) {
            RoomHeartManager.getInstance().liveQuitGroup({
                val mainJson = RoomInstance.getInstance().roomJson
                mainJson?.group_info?.joined = false
                RoomInstance.getInstance().updateJoinGroup()
                updateData()
            }, this)
        }.show()
    }

}
