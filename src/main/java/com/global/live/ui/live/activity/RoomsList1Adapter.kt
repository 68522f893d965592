/*
 * Renders room cards for a header-capable list. Each card shows the cover, the title, the owner's
 * name, a family-role badge, a live indicator with a member count, up to three member avatars and
 * an optional cover frame. The adapter inflates one RoomHolder per row and passes it the item at
 * that position. bind stores the item in mItem. The click listener, set once when the holder is
 * built, reads mItem and `from` only at tap time.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.TBUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import org.json.JSONObject
import org.libpag.PAGFile

class RoomsList1Adapter(context: Context) :
    HeaderAdapter<FamilHomeItemJson>(context) {

    /**
     * Passed to OpenRoomUtils.openRoom on every tap, so a change also affects rows that are
     * already bound.
     */
    var from = "room_profile_list"


    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<FamilHomeItemJson>?,
        position: Int
    ) {
        // The holder's bind ignores the position it receives; only the item drives the card.
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<FamilHomeItemJson> {
        return RoomHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_rooms_list1, parent, false)
        )
    }

    /**
     * Inner, so the click listener can read the adapter's current `from`.
     */
    inner class RoomHolder(view: View) : BaseViewHolder<FamilHomeItemJson>(view) {

        var mItem: FamilHomeItemJson? = null

        init {
            // Attached once per holder, not once per bind. Because it reads mItem, a recycled
            // holder opens the room of the item it was last bound to. With no item or no
            // room_info, the room id falls back to 0.
            view.setOnClickListener {
                // Rooms showing the box icon are opened with an extra "type" parameter
                if (mItem?.room_info?.show_box_icon == 1) {
                    val param = JSONObject()
                    param.put("type", 2)
                    OpenRoomUtils.openRoom(
                        view.context,
                        mItem?.room_info?.room_id ?: 0,
                        from,
                        param
                    )
                } else {
                    OpenRoomUtils.openRoom(view.context, mItem?.room_info?.room_id ?: 0, from)

                }
            }
        }

        override fun bind(item: FamilHomeItemJson?, position: Int) {
            mItem = item
            itemView.findViewById<WebImageView>(R.id.wiv_cover)
                .setImageURI(item?.room_info?.cover)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_room_name).text = item?.room_info?.title
            // Only roles 1 and 2 show a badge: 1 uses the family-head icon and 2 the manager icon.
            // Role 0 hides the badge.
            if (item?.family_role == 0) {
                itemView.findViewById<ImageView>(R.id.iv_number).visibility = View.GONE
            } else if (item?.family_role == 1) {
                itemView.findViewById<ImageView>(R.id.iv_number).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_number)
                    .setImageResource(R.drawable.ic_family_head)
            } else if (item?.family_role == 2) {
                itemView.findViewById<ImageView>(R.id.iv_number).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_number)
                    .setImageResource(R.drawable.ic_manager)
            }
            itemView.findViewById<TextView>(R.id.tv_number_name).text =
                itemView.resources.getString(R.string.Who_room, item?.room_info?.member?.name)
            // mItem is the same object as item here. Only live_on == 0 counts as offline. A null
            // room_info makes the comparison null == 0, which is false, so that card takes the
            // live branch.
            val isOff = mItem?.room_info?.live_on == 0
            if (isOff) {
                itemView.findViewById<TextView>(R.id.tv_count).text = ""
                // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not
                // shift between live and offline rows.
                itemView.findViewById<MyPAGView>(R.id.iv_voice).visibility = View.INVISIBLE
                itemView.findViewById<MyPAGView>(R.id.iv_voice).stop()
            } else {
                itemView.findViewById<MyPAGView>(R.id.iv_voice).visibility = View.VISIBLE
                itemView.findViewById<MyPAGView>(R.id.iv_voice).setComposition(
                    PAGFile.Load(
                        itemView.context.assets,
                        "anim/live/voice.pag"
                    )
                )
                // In PAG, a repeat count of 0 loops the animation indefinitely while the room is
                // live.
                itemView.findViewById<MyPAGView>(R.id.iv_voice).setRepeatCount(0)
                // Posting play() defers it to the view's message queue, so it runs after the
                // composition is set and the current bind returns.
                itemView.findViewById<MyPAGView>(R.id.iv_voice).post {
                    itemView.findViewById<MyPAGView>(R.id.iv_voice).play()
                }
                // A missing count shows as the formatted value of 0.
                itemView.findViewById<TextView>(R.id.tv_count).text =
                    TBUtils.getNumStyle(item?.room_info?.member_cnt?.toLong() ?: 0)
            }

            // Avatar slots follow the list size. More than two members show the first three. Two
            // or one show that many and hide the remaining frames. An empty list shows the room
            // owner alone in the first slot. A null list leaves all three slots as they were.
            val familyLiveInfoList = item?.room_members
            if (familyLiveInfoList != null) {
                if (familyLiveInfoList.size > 2) {
                    itemView.findViewById<AvatarView>(R.id.avatar_1)
                        .setAvatar(familyLiveInfoList[0])
                    itemView.findViewById<AvatarView>(R.id.avatar_2)
                        .setAvatar(familyLiveInfoList[1])
                    itemView.findViewById<AvatarView>(R.id.avatar_3)
                        .setAvatar(familyLiveInfoList[2])
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_1).visibility = View.VISIBLE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_2).visibility = View.VISIBLE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_3).visibility = View.VISIBLE
                } else if (familyLiveInfoList.size == 2) {
                    itemView.findViewById<AvatarView>(R.id.avatar_1)
                        .setAvatar(familyLiveInfoList[0])
                    itemView.findViewById<AvatarView>(R.id.avatar_2)
                        .setAvatar(familyLiveInfoList[1])
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_1).visibility = View.VISIBLE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_2).visibility = View.VISIBLE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_3).visibility = View.GONE
                } else if (familyLiveInfoList.size == 1) {
                    itemView.findViewById<AvatarView>(R.id.avatar_1)
                        .setAvatar(familyLiveInfoList[0])
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_1).visibility = View.VISIBLE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_2).visibility = View.GONE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_3).visibility = View.GONE
                } else {
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_1).visibility = View.VISIBLE
                    itemView.findViewById<AvatarView>(R.id.avatar_1)
                        .setAvatar(item?.room_info?.member)
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_2).visibility = View.GONE
                    itemView.findViewById<FilletLayout>(R.id.fl_avatar_3).visibility = View.GONE
                }

            }
            // A non-empty cover_frame is shown over the cover through GlideLoader.loadWebP. A null
            // or empty value hides the frame view.
            if (!item?.room_info?.cover_frame.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.VISIBLE
                GlideLoader.loadWebP(
                    itemView.findViewById<ImageView>(R.id.wiv_cover_ext),
                    item?.room_info?.cover_frame
                )
            } else {
                itemView.findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.GONE
            }
        }
    }
}
