/*
 * Adapter for a list of rooms that turns each RoomJson into one row. Each row shows a cover, at
 * most one activity badge, a rocket level, the first theme tag, the live state and count, a lock
 * and a cover frame. RoomHolder keeps the last bound item and position, and its click handlers
 * read them when the event fires. A tap opens the room, passing the adapter's from value. A long
 * press offers to leave or to unfollow, depending on loadType. After the server call succeeds, the
 * room is removed from mDataList and the row is animated out.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.api.room.RoomApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.AnimDialog
import com.global.live.widget.GLAlertDialog
import kotlinx.android.synthetic.main.item_rooms_list.view.*
import org.json.JSONObject
import org.libpag.PAGComposition
import org.libpag.PAGFile

class RoomsListAdapter(
        context: Context
) : HeaderAdapter<RoomJson>(context) {
    /**
     * Inner class so its handlers can read the adapter's loadType, from, roomApi, mDataList and
     * mContext. Listeners are attached once in init, so a recycled holder acts on whichever item
     * it was bound to last.
     */
    inner class RoomHolder(itemView: View) : BaseViewHolder<RoomJson>(itemView) {
        /**
         * Both fields are overwritten on every bind. Clicks and long presses use these fields
         * rather than the adapter position.
         */
        var mItem: RoomJson? = null
        var mPosition = 0
        /**
         * Captured at construction, before any bind has replaced the background. newDrawable gives
         * each reset its own drawable instead of reusing one instance.
         */
        private val defaultTagBackground = itemView.ll_tag.background?.constantState
        /**
         * Original theme text colors, restored when a theme has no txt_color so a recycled row
         * does not keep a previous room's color.
         */
        private val defaultThemeTextColors = itemView.tv_user_theme.textColors
        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            mPosition = position
            itemView.apply {
                // Falls back to the owner's low-resolution avatar when cover is null or empty.
                if (!item?.cover.isNullOrEmpty()) {
                    wiv_cover.setImageURI(item?.cover)
                } else {
                    wiv_cover.setImageURI(item?.member?.avatar_urls?.lowResolution)
                }
                // Only the first active activity gets its badge shown
                if (item?.red_packet_status == 1) {
                    // Priority order is red packet, PK info, turntable, scoreboard, box, then room
                    // PK. A room with both turntable_status and scoreboard_status equal to 1 shows
                    // only the turntable icon.
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_red_packet_list)
                } else if (item?.pk_info?.status == 1) {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_pk_list)
                } else if (item?.turntable_status == 1) {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_turntable_list)
                } else if (item?.scoreboard_status == 1) {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_score_list)
                } else if (item?.show_box_icon == 1) {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_box_list)
                } else if (item?.pk_status == 1) {//Room PK
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_pk_room_list)
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space in the layout.
                    iv_turntable.visibility = View.INVISIBLE
                }
                if (item?.is_family_pk_room == true) {
                    iv_pk_room_bg.setImageResource(R.drawable.ic_family_pk_bg)
                    iv_pk_room_bg.visibility = View.VISIBLE
                } else {
                    // The drawable is cleared as well as hidden, so a recycled row does not keep
                    // the family PK background.
                    iv_pk_room_bg.setImageDrawable(null)
                    iv_pk_room_bg.visibility = View.GONE
                }
                val rocketStatus = item?.rocket_status
                // Values 1, 2 and 3 each map to their own image. Null or any other value hides the
                // view.
                when (rocketStatus) {
                    1 -> {
                        iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket1)
                        iv_rocket_status.visibility = View.VISIBLE
                    }
                    2 -> {
                        iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket2)
                        iv_rocket_status.visibility = View.VISIBLE
                    }
                    3 -> {
                        iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket3)
                        iv_rocket_status.visibility = View.VISIBLE
                    }
                    else -> {
                        iv_rocket_status.visibility = View.GONE
                    }
                }
                // Only the first theme in theme_list is shown. Its color and text color are
                // optional and fall back to the layout defaults.
                if (!item?.theme_list.isNullOrEmpty()) {
                    tag_card_view.visibility = View.VISIBLE
                    tv_user_theme.text = item?.theme_list?.get(0)?.name
                    val color = item?.theme_list?.get(0)?.color
                    if (!color.isNullOrEmpty()) {
                        ll_tag.setBackgroundColor(Color.parseColor(color))
                    } else {
                        // Restores the captured default, because an earlier bind may have replaced
                        // the background with a plain color.
                        ll_tag.background = defaultTagBackground?.newDrawable()
                    }
                    val txtColor = item?.theme_list?.get(0)?.txt_color
                    if (!txtColor.isNullOrEmpty()) {
                        tv_user_theme.setTextColor(Color.parseColor(txtColor))
                    } else {
                        tv_user_theme.setTextColor(defaultThemeTextColors)
                    }
                } else {
                    tag_card_view.visibility = View.GONE
                }
                // A missing room_exp shows level 0.
                tv_level.setData(item?.room_exp?.level
                        ?: 0)
                wiv_region.setImageURI(item?.flag?.url)
                if (!item?.tag_url.isNullOrEmpty()) {
                    iv_right_tag.visibility = View.VISIBLE
                    iv_right_tag.setImageURI(item?.tag_url)
                } else {
                    iv_right_tag.visibility = View.GONE
                    iv_right_tag.setImageURI(item?.tag_url)
                }
                tv_title.text = item?.title
                tv_name.text = item?.member?.name
                // Only an explicit 0 counts as offline. A null live_on, or a null item, takes the
                // live branch and plays the animation.
                if (item?.live_on == 0) {
                    tv_count.text = ""
                    // The visibility change and stop are posted to the view's message queue, so
                    // they run after the current binding pass.
                    iv_voice.post {
                        iv_voice.visibility = View.INVISIBLE
                        iv_voice.stop()
                    }
                } else {
                    iv_voice.post {
                        iv_voice.visibility = View.VISIBLE
                        // play is posted again, so it runs one queue pass after the view has been
                        // made visible.
                        iv_voice.post { iv_voice.play() }
                    }
                    // A missing member_cnt is formatted as 0.
                    tv_count.text = TBUtils.getNumStyle(item?.member_cnt
                            ?: 0)
                }
                // With mark_info present, the label's fill color and text come from it; when
                // mark_info is null the label is hidden.
                if (item?.mark_info != null) {
                    tv_mark_info.getFilletViewModel().fillColor =
                            ColorUtils.parseColor(item.mark_info?.color)
                    StringUtil.setText(tv_mark_info, item.mark_info?.txt)
                } else {
                    tv_mark_info.visibility = View.GONE
                }
                if (item?.has_password == true) {
                    iv_lock.visibility = View.VISIBLE
                } else {
                    iv_lock.visibility = View.GONE
                }
                // The cover frame is loaded through GlideLoader.loadWebP and hidden when the URL
                // is null or empty.
                if (!item?.cover_frame.isNullOrEmpty()) {
                    wiv_cover_ext.visibility = View.VISIBLE
                    GlideLoader.loadWebP(wiv_cover_ext, item?.cover_frame)
                } else {
                    wiv_cover_ext.visibility = View.GONE
                }
            }
        }

        /**
         * Builds an action dialog whose single option depends on loadType: 0 leaves the room group
         * and 1 unfollows. For any other loadType, tapping the option only closes the dialog.
         */
        fun setLongClick() {
            // Skips the dialog when the holder's stored position is -1.
            if (mPosition == -1) return
            val mainLongDialog = AnimDialog(mContext)
            mainLongDialog.setContentView(R.layout.dialog_group_delete)
            val tvDelete = mainLongDialog.findViewById<View>(R.id.tv_delete) as TextView
            if (loadType == 0) {
                tvDelete.text = itemView.resources.getString(R.string.Hiya_room_join_unjoin)
            } else if (loadType == 1) {
                tvDelete.text = itemView.resources.getString(R.string.Hiya_room_unfollow_title)
            }
            tvDelete.setOnClickListener {
                if (mItem != null) {
                    if (loadType == 0) {
                        GLAlertDialog.Builder(mContext)
                                .setMessage(R.string.Sure_to_unjoin_the_room, R.string.Unjoin)
                                .setCancel(R.string.cancel, null)
                                .setConfirm(R.string.Confirm) {
                                    // The item is captured when Confirm is pressed, so the
                                    // response removes that room even if the holder has been
                                    // rebound to another one by then.
                                    val item = mItem
                                    roomApi.liveQuitGroup(item?.room_id).mainThread()
                                            .progressSubscribe<EmptyJson>({ json ->
                                                val index = mDataList.indexOfFirst { it === item }
                                                if (index >= 0) {
                                                    mDataList.removeAt(index)
                                                    notifyItemRemoved(index)
                                                }
                                            })
                                }
                                .show()
                    } else if (loadType == 1) {
                        GLAlertDialog.Builder(mContext)
                                .setMessage(R.string.Hiya_room_unfollow_confirm, R.string.Hiya_room_unfollow_title)
                                .setCancel(R.string.cancel, null)
                                .setConfirm(R.string.Confirm) {
                                    val item = mItem
                                    // Same flow as the leave branch, calling follow with 2 instead
                                    // of liveQuitGroup, then removing the row by reference.
                                    RoomLiveApi().follow(item?.room_id, 2).mainThread()
                                            .progressSubscribe<EmptyJson>({ json ->
                                                val index = mDataList.indexOfFirst { it === item }
                                                if (index >= 0) {
                                                    mDataList.removeAt(index)
                                                    notifyItemRemoved(index)
                                                }
                                            })
                                }
                                .show()
                    }
                    // The action dialog is closed as soon as the confirmation dialog is shown,
                    // whatever the user then chooses there.
                    mainLongDialog.dismiss()
                }
            }
            mainLongDialog.show()
        }

        init {
            // A missing room id opens room 0.
            itemView.setOnClickListener {
                val boolean: Boolean = mItem?.show_box_icon == 1
                if (boolean) {
                    // Rooms showing the box icon are opened with an extra JSON object whose type
                    // is 2.
                    val jsonObj = JSONObject()
                    jsonObj.put("type", 2)
                    OpenRoomUtils.openRoom(itemView.context, mItem?.room_id?.toLong()
                            ?: 0, from, jsonObj)
                } else {
                    OpenRoomUtils.openRoom(itemView.context, mItem?.room_id?.toLong()
                            ?: 0, from)
                }
            }
            itemView.setOnLongClickListener {
                setLongClick()
                // Returning true consumes the long press, so a normal click does not also fire.
                true
            }
            itemView.iv_voice.setRepeatCount(0)
            // The PAG animation is loaded from assets once per holder, not on every bind.
            itemView.iv_voice.setComposition(PAGFile.Load(mContext.getAssets(), "anim/live/voice.pag") as PAGComposition?)
        }
    }

    /**
     * Read when a long press happens, not when a row is bound: 0 selects leaving the group and 1
     * selects unfollowing.
     */
    var loadType = 0
    /**
     * Created on first use and shared by every holder of this adapter.
     */
    private val roomApi by lazy { RoomApi() }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RoomJson> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_rooms_list, parent, false)
        return RoomHolder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomJson>?, position: Int) {
        // The adapter position is passed through to bind and stored as mPosition.
        holder?.bind(mDataList[position], position)
    }

    /**
     * Passed to OpenRoomUtils.openRoom at tap time, so a new value applies to later taps on rows
     * already shown.
     */
    var from = "room_profile_list"
}
