/*
 * Lists MusicJson tracks, each with a name and a check icon, and reports taps through onSelect. A
 * tap passes the item together with the negation of its current isEnable and leaves any data
 * change to the callback. The icon reflects isEnable only as of the last bind.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.utils.FileUtil
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.music.MusicJson
import com.global.live.widget.FakeBoldTextView

class LiveMusicAdapter(
    context: Context,
    val onSelect: ((MusicJson, Boolean) -> Unit)? = null
) : HeaderAdapter<MusicJson>(context) {

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MusicJson>?, position: Int) {
        if (holder != null) {
            holder.bind(mDataList.get(position), position)
        }
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<MusicJson> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_live_music, parent, false)
        return ApplyHolder(view)
    }

    inner class ApplyHolder(val view: View) : BaseViewHolder<MusicJson>(view) {
        private var mItem: MusicJson? = null

        init {
            itemView.setOnClickListener {
                mItem?.let {
                    // For example, tapping an item whose isEnable is true calls onSelect(item,
                    // false).
                    onSelect?.invoke(it, !mItem!!.isEnable)
                }
            }
        }

        override fun bind(item: MusicJson?, position: Int) {
            mItem = item
            view.apply {
                val tv_name = findViewById<FakeBoldTextView>(R.id.tv_name)
                val iv_check = findViewById<ImageView>(R.id.iv_check)
                // A null item or name becomes an empty string before it goes to
                // FileUtil.getFileNameNoEx.
                tv_name.text = FileUtil.getFileNameNoEx(mItem?.name ?: "")
                // An isEnable of true shows ic_bgm_icon_add; false, or a null item, shows
                // ic_bgm_icon_ok.
                if (mItem != null && mItem!!.isEnable) {
                    iv_check.setImageResource(R.drawable.ic_bgm_icon_add)
                } else {
                    iv_check.setImageResource(R.drawable.ic_bgm_icon_ok)
                }
            }
        }
    }
}
