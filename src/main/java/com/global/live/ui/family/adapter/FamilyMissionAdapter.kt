/*
 * Shows family missions as list rows, each with a description, an experience reward and a go
 * button or a finished icon. Each Holder keeps the item from its latest bind in mItem, and its
 * go-button listener is registered once in init. A tap on the button hands that stored item to the
 * optional click callback.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.family.FamilyMissionJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import kotlinx.android.synthetic.main.item_family_mission.view.*

class FamilyMissionAdapter(context: Context, var click: ((item: FamilyMissionJson) -> Unit)? = null) : HeaderAdapter<FamilyMissionJson>(context) {

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FamilyMissionJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FamilyMissionJson> {
        return Holder(LayoutInflater.from(mContext).inflate(R.layout.item_family_mission,parent,false))
    }

    inner class Holder(val view: View):BaseViewHolder<FamilyMissionJson>(view), View.OnClickListener{

        var mItem: FamilyMissionJson? = null

        override fun bind(item: FamilyMissionJson?, position: Int) {
           mItem = item
            itemView.tv_task_name.text = item?.mission_desc ?: ""
            // The reward is always shown with a plus sign: exp 50 gives "+50", and a null item
            // gives "+0".
            itemView.tv_task_reward_count.text = StringBuilder().append('+').append(item?.exp ?: 0L).toString()
            itemView.tv_task_reward_desc.text = item?.mission_detail ?: ""

            // Only status 0 shows the go button; any other status, or a null item, shows the
            // finished icon instead.
            if(item?.status == 0){
                itemView.tv_task_go.visibility = View.VISIBLE
                itemView.iv_task_finish.visibility = View.GONE
            } else {
                itemView.tv_task_go.visibility = View.GONE
                itemView.iv_task_finish.visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View?) {
            // mItem is null before the first bind, or when the holder was bound with a null item,
            // so the click is dropped.
            if(mItem == null) return
            // The click goes on only when isFastClick returns true.
            if(!FastClickUtils.isFastClick()) return
            when(v){
                itemView.tv_task_go ->{
                    click?.invoke(mItem!!)
                }
            }
        }

        /**
         * Runs once per holder, and recycled holders keep this listener, which is why onClick
         * reads the current mItem rather than a captured item.
         */
        init {
            itemView.tv_task_go.setOnClickListener(this)
        }
    }
}
