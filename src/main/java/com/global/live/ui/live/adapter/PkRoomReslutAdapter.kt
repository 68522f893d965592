/*
 * Binds ranked PK room members into rows built from item_pk_room_reslut, each showing an avatar, a
 * name, a formatted score and a rank image. Each holder keeps the item from its latest bind, so
 * the click listener set in its init block can post a ClickUserEvent for that member's mid to the
 * default EventBus.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.json.live.PkRoomMemberJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView
import org.greenrobot.eventbus.EventBus

class PkRoomReslutAdapter(context: Context) : HeaderAdapter<PkRoomMemberJson>(context) {
    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<PkRoomMemberJson>(parent, layoutId), View.OnClickListener {
        private var mItem: PkRoomMemberJson? = null
        override fun bind(item: PkRoomMemberJson?, position: Int) {
            mItem = item
            itemView.findViewById<AvatarView>(R.id.pk_rank_avatar).setAvatar(item?.avatar)

            // The first three positions each get their own result image and all other rows clear
            // it. Holders are reused, so without the clear a row would keep the image of an
            // earlier rank.
            if (position == 0) {
                itemView.findViewById<ImageView>(R.id.iv_pk_result_ext).setImageResource(R.drawable.ic_pk_result_one)
            } else if (position == 1) {
                itemView.findViewById<ImageView>(R.id.iv_pk_result_ext).setImageResource(R.drawable.ic_pk_result_two)
            } else if (position == 2) {
                itemView.findViewById<ImageView>(R.id.iv_pk_result_ext).setImageResource(R.drawable.ic_pk_result_three)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_pk_result_ext).setImageDrawable(null)
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_pk_rank_name).text = mItem?.name ?: ""
            // A missing item or score is formatted as 0, and a missing name shows as empty text.
            itemView.findViewById<FakeBoldTextView>(R.id.tv_pk_count).text = NumberUtils.getTwoStepZhStr(mItem?.score ?: 0, false)
            // The MVP mark appears only on position 0 and is hidden on every other row.
            if(position == 0) {
                itemView.findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.GONE
            }


		}

        override fun onClick(view: View) {
            // Nothing is posted while the item is null or its mid is 0 or negative.
            if ((mItem?.mid ?: 0) > 0) {
                EventBus.getDefault().post(ClickUserEvent(mItem?.mid ?: 0, ""))
            }
		}

		init {
			itemView.setOnClickListener(this)
		}
	}

	override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PkRoomMemberJson> {
		return Holder(parent, R.layout.item_pk_room_reslut)
	}



	override fun onBindAdapterViewHolder(holder: BaseViewHolder<PkRoomMemberJson>?, position: Int) {
		holder?.bind(mDataList[position], position)
	}


}
