/*
 * Lists MusicJson tracks for playback, each row with a name, a PAG animation and a delete icon.
 * Row taps go to playMusic and delete taps go to musicDelete, both with the item and the holder's
 * adapter position; the adapter changes no data itself. bind draws a row as playing from the
 * item's isPlay flag combined with the audioMixingState of LiveVoiceModel's musicModel.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.ext.setTextColorRes
import com.global.base.utils.FileUtil
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.music.MusicJson
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.pag.MyPAGView
import org.libpag.PAGFile

class LiveMusicPlayAdapter(
    context: Context,
    val playMusic: ((MusicJson, Int) -> Unit)? = null,
    val musicDelete: ((MusicJson, Int) -> Unit)? = null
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
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_live_music_sheet, parent, false)
        return ApplyHolder(view)
    }


    inner class ApplyHolder(val view: View) : BaseViewHolder<MusicJson>(view) {
        private var mItem: MusicJson? = null

        init {
            itemView.apply {
                setOnClickListener {
                    mItem?.let {
                        // adapterPosition is read at click time, so it follows later insertions or
                        // removals, and it is RecyclerView.NO_POSITION (-1) if the holder no
                        // longer has a position.
                        playMusic?.invoke(it , adapterPosition)
                    }
                }

                findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                    mItem?.let {
                        musicDelete?.invoke(it, adapterPosition)
                    }
                }
            }
        }

        override fun bind(item: MusicJson?, position: Int) {
            mItem = item
            view.apply {
                val tv_name = findViewById<FakeBoldTextView>(R.id.tv_name)
                val iv_lottie = findViewById<MyPAGView>(R.id.iv_lottie)
                tv_name.text = FileUtil.getFileNameNoEx(mItem?.name ?: "")
                // The animation runs only when the item is marked playing and the shared mixing
                // state equals 1; an item with isPlay true under any other state keeps the MC_1
                // name color but shows no animation.
                if (mItem != null && mItem!!.isPlay && LiveVoiceModel.getInstance().musicModel.audioMixingState == 1) {
                    iv_lottie.visibility = View.VISIBLE
                    // The PAG file is loaded from assets again on every bind of a playing row.
                    val composition = PAGFile.Load(itemView.context.assets, "anim/live/misic_play.pag")
                    iv_lottie.composition = composition
                    iv_lottie.setRepeatCount(0)
                    iv_lottie.setScaleMode(1)
                    iv_lottie.play()

                } else {
                    // INVISIBLE keeps the animation's layout space, so the name does not shift
                    // between playing and idle rows; stop halts an animation left running in a
                    // recycled holder.
                    iv_lottie.visibility = View.INVISIBLE
                    iv_lottie.stop()
                }
                if (mItem != null && mItem!!.isPlay) {
                    tv_name.setTextColorRes(R.color.MC_1)
                } else {
                    tv_name.setTextColorRes(R.color.TC_1)
                }
            }
        }
    }
}
