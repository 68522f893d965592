/*
 * Shows a list of room mode items, tracks the selected one by id and reports each selection with a
 * password through selectListener. Tapping a row either selects it at once or, for the item with
 * id 3, opens PasswordCreateSheet and selects only when the sheet returns a password. Each
 * selection change calls notifyDataSetChanged, so bind recolors every row against select_id.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.live.RoomModeItemJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.sheet.PasswordCreateSheet
import com.global.live.widget.FakeBoldTextView

class LiveModeAdapter(context: Context) : HeaderAdapter<RoomModeItemJson>(context) {

    /**
     * Id of the selected item; bind compares each row's json?.id to it, so null matches only rows
     * whose id evaluates to null.
     */
    var select_id: Long? = null
    var password: String? = null

    var selectListener: ((type: Long?, String?) -> Unit)? = null

    init {
        // Starts from the current room's password, so the sheet and the id 3 description show it
        // before a new one is entered.
        password = RoomInstance.getInstance().roomJson?.password
    }


    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomModeItemJson>?, position: Int) {
        if (holder != null) holder.bind(mDataList.get(position), position)
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<RoomModeItemJson> {
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.item_live_room_mode,
            parent, false
        )
        return MyRoomListHolder(view)
    }

    inner class MyRoomListHolder(val view: View) : BaseViewHolder<RoomModeItemJson>(view) {
        val tv_mode_name: FakeBoldTextView = view.findViewById(R.id.tv_mode_name)
        val tv_mode_des: TextView = view.findViewById(R.id.tv_mode_des)
        val iv_select: ImageView = view.findViewById(R.id.iv_select)
        var item: RoomModeItemJson? = null

        init {
            itemView.setOnClickListener {
                // Tapping id 3 does not select it directly; the selection, the password and the
                // callback all wait for the sheet's finishLister.
                if ((item?.id) == 3L) {
                    // Casting mContext to Activity throws ClassCastException if the adapter was
                    // built with a non-Activity context.
                    val sheet = PasswordCreateSheet(
                        mContext as Activity,
                        password,
                        select_id
                    )
                    sheet.finishLister = {
                        password = it
                        select_id = item?.id
                        notifyDataSetChanged()
                        selectListener?.invoke(select_id, password)
                    }
                    sheet.showOption()
                } else {
                    // Other ids switch the selection immediately and pass along the password as it
                    // was.
                    notifyDataSetChanged()
                    select_id = item?.id
                    selectListener?.invoke(select_id, password)
                }
            }
        }

        override fun bind(json: RoomModeItemJson?, position: Int) {
            item = json
            // The selected row gets MC_1 text and a visible check icon; every other row gets
            // TC_2/TC_3 and hides the icon, which recycled holders need.
            if (select_id == json?.id) {
                tv_mode_name.setTextColor(itemView.resources.getColor(R.color.MC_1))
                tv_mode_des.setTextColor(itemView.resources.getColor(R.color.MC_1))
                iv_select.visibility = View.VISIBLE
            } else {
                tv_mode_name.setTextColor(itemView.resources.getColor(R.color.TC_2))
                tv_mode_des.setTextColor(itemView.resources.getColor(R.color.TC_3))
                iv_select.visibility = View.GONE
            }
            tv_mode_name.text = json?.name
            // The password replaces the description only on the selected id 3 row; a null desc
            // clears the text.
            if (select_id == 3L && json?.id == select_id) {
                tv_mode_des.text =
                    itemView.resources.getString(R.string.Password) + ": " +
                            password
            } else {
                if (json?.desc != null) {
                    tv_mode_des.text = json?.desc
                } else {
                    tv_mode_des.text = ""
                }
            }

        }

    }

}
