/*
 * Shows song rows for a live room's song lists, where the `from` mode given at construction (hot,
 * history, mine, song list or search) decides which buttons a row shows and what its clicks send.
 * Each Holder binds one SongSearchItemJson, drawing the cover, name, author or nickname, a score
 * badge and a sing or selected button. Tapping sing opens LiveBottomPkSongLoadSheet and logs an
 * event, while the top and delete buttons call SongApi and, on success, move or remove rows in the
 * adapter's list. Download progress and completion reach a holder through HolderLoad, and the
 * holder acts only when the sid matches its bound item.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.sheet.LiveBottomPkSongLoadSheet
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletConstraintLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.xl.basic.coreutils.log.XLLog
import java.util.HashMap

class SongPkListAdapter(context: Context, val from: Int) : HeaderAdapter<SongSearchItemJson>(context) {
    /**
     * Counts how many 14f spaces cover the 9f Score label plus 2dp, rounded down. Bind pads the
     * author or nickname with these spaces so the text starts after the score badge. For example,
     * a 30px label, 5px for 2dp and 4px spaces give floor(35 / 4) = 8.
     */
    val scoreCount by lazy {
        Math.floor(((DrawTextUtils.getTextWidth(mContext.getString(R.string.Score), 9f) + UIUtils.dpToPx(2f)) / DrawTextUtils.getTextWidth(" ", 14f)).toDouble()).toInt()
    }

    /**
     * Lazy, so a single SongApi per adapter serves the top and delete calls of every holder.
     */
    val songApi by lazy {
        SongApi()
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SongSearchItemJson> {
        return Holder(parent, R.layout.item_song)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SongSearchItemJson>?, position: Int) {
        // Reads mDataList by position directly; bind returns early on a null item after clearing
        // mItem.
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses the same item_song layout, so one view type is enough.
        return 0
    }

    inner class Holder(parent: ViewGroup, @LayoutRes layoutId: Int) : BaseViewHolder<SongSearchItemJson>(parent, layoutId), View.OnClickListener, HolderLoad {
        var mItem: SongSearchItemJson? = null

        init {
            // A minimum size of 1f lets long sing or selected labels shrink to fit the button.
            itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).setMinTextSize(1f)
            // mItem is still null here, so outside SONGLIST the sing button always gets this
            // listener; bind later replaces it with a no-op for chosen items.
            setClickListener()
        }

        override fun bind(item: SongSearchItemJson?, position: Int) {
            mItem = item
            item ?: return
            // Resets the progress bar to full width, because progress() may have narrowed it on a
            // holder that is now reused for another song.
            val params = itemView.findViewById<FrameLayout>(R.id.singing_bg).layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentWidth = 1f
            itemView.findViewById<FrameLayout>(R.id.singing_bg).layoutParams = params

            val layoutParams = itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).layoutParams
            itemView.findViewById<FilletTextView>(R.id.tv_sing_color).width = layoutParams.width
            if (item.song?.img.isNullOrEmpty()) {
                // Picks a default cover by id modulo 3; for example, id 7 gives 1 and shows
                // ic_song_def2.
                val v = (item.id % 3)
                when (v) {
                    0L -> itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageResource(R.drawable.ic_song_def1)
                    1L -> itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageResource(R.drawable.ic_song_def2)
                    2L -> itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageResource(R.drawable.ic_song_def3)
                }
            } else {
                itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageURI(item.song?.img)
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_song_name).text = item.song?.name
            var prefix = ""
            if (mItem?.song?.is_score == true) {
                itemView.findViewById<FilletTextView>(R.id.tv_singer_score).visibility = View.VISIBLE
                // The inclusive range runs scoreCount + 3 times, so a scoreCount of 8 adds 11
                // spaces before the author.
                for (i in 0..(scoreCount + 2)) {
                    prefix = "$prefix "
                }
                itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).text = prefix + item.song?.author
            } else {
                itemView.findViewById<FilletTextView>(R.id.tv_singer_score).visibility = View.GONE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).text = item.song?.author
            }

            // A chosen song hides the bar, shows the selected label and gets an empty click
            // listener, so tapping it does nothing. SONGLIST rows skip this branch even when
            // chosen.
            if (mItem?.is_choose == true && (from != SONGLIST)) {
                //如果歌曲已选，不可再次点唱
                itemView.findViewById<FrameLayout>(R.id.singing_bg).visibility = View.GONE
                itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = mContext.resources.getString(R.string.Song_Selected)
                itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener { }
            } else {
                itemView.findViewById<FrameLayout>(R.id.singing_bg).visibility = View.VISIBLE
                itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = mContext.resources.getString(R.string.Sing)
                // In SONGLIST the sing label is set, but no listener is attached here or in
                // setClickListener.
                if (from != SONGLIST) itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener(this)
            }

            when (from) {
                HISTORY -> {//历史列表
                    itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                }
                HOT -> { //热门列表
                    itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                }
                MINE -> {   //已点列表
                    itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                }
                SONGLIST -> { // 歌曲表
                    // Delete shows when HiyaBase.isSelf(item.mid) or isFangzhu() holds; the
                    // singing check below can hide it again.
                    if (HiyaBase.isSelf(item.mid) || RoomInstance.getInstance().isFangzhu()) {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                    }

                    // sing_status 1 shows the Singing label and hides delete, overriding the
                    // choice just made. Any other value hides the whole sing button.
                    if (mItem?.sing_status == 1) { //正在唱
                        itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).visibility = View.VISIBLE
                        itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = itemView.resources.getString(R.string.Singing)
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                    } else {
                        itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).visibility = View.GONE
                    }

                    // Reuses the badge visibility set from is_score above, so the nickname gets
                    // the same padding the author would have had.
                    if (itemView.findViewById<FilletTextView>(R.id.tv_singer_score).visibility == View.VISIBLE) {
                        var prefix = ""
                        for (i in 0..(scoreCount + 2)) {
                            prefix = "$prefix "
                        }
                        itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).text = prefix + item.nickname
                    }else{
                        itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).text = item.nickname
                    }
                    // The top button appears only from position 2 on, since topping moves a song
                    // to index 1.
                    if (RoomInstance.getInstance().isFangzhu() && position > 1) {
                        itemView.findViewById<ImageView>(R.id.iv_song_top).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_song_top).visibility = View.GONE
                    }

                }
                SEARCH -> { //搜索列表
                    itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                }
            }
        }

        fun setClickListener() {
            if (from != SONGLIST) {
                if (mItem?.is_choose != true) itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener(this)
            }

            itemView.findViewById<ImageView>(R.id.iv_song_delete).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.iv_song_top).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Each branch compares the clicked view with the matching child found again in
            // itemView.
            if (v == itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing)) {
                XLLog.d("SongListAdapter", "点击下载按钮")
                LiveBottomPkSongLoadSheet(mContext as Activity, mItem, from).showOption()
                val map = HashMap<String, Any?>()
                map["room_id"] = RoomInstance.getInstance().roomId
                // Maps the mode to an analytics label; SONGLIST (3) falls through to "hot".
                map["from"] = when (from) {
                    0 -> {
                        "hot"
                    }
                    1 -> {
                        "history"
                    }
                    2 -> {
                        "my"
                    }
                    4 -> {
                        "search"
                    }
                    else -> {
                        "hot"
                    }
                }
                liveEvent(mContext, "click", "sing_button", map)
            } else if (v == itemView.findViewById<ImageView>(R.id.iv_song_top)) {
                // On success the item moves to index 1. adapterPosition is read before the move,
                // and the range starting at 1 with that count covers every shifted row: from
                // position 5 it refreshes rows 1 through 5.
                songApi.songUp(RoomInstance.getInstance().roomId, mItem?.song?.sid, mItem?.mid).mainThread().compose(RxLifecycleUtil.bindUntilEvent(mContext)).progressSubscribe({
                    val position = adapterPosition
                    data.remove(mItem)
                    data.add(1, mItem)
                    notifyItemRangeChanged(1, position)
                })
                liveEvent("click", "top_button")
            } else if (v == itemView.findViewById<ImageView>(R.id.iv_song_delete)) {
                val map = HashMap<String, Any?>()

                // Analytics source code: SONGLIST and SEARCH fall to else and report 0, the same
                // as hot.
                map["from"] = when (from) {
                    0 -> {
                        0   //热门列表
                    }
                    1 -> {
                        1   //历史列表
                    }
                    2 -> {
                        2   //已点列表
                    }

                    else -> {
                        0
                    }
                }
                // Role reflects isFangzhu() at click time, not when the row was bound.
                map["role"] = if (RoomInstance.getInstance().isFangzhu()) {
                    "host"
                } else {
                    "user"
                }

                liveEvent(mContext, "click", "delete_button", map)

                // The list type sent depends on the mode: MINE sends 1, SONGLIST sends 2, and hot,
                // history, search and any other value send 0.
                songApi.deleteList(mItem?.mid, RoomInstance.getInstance().roomId, mItem?.song?.sid, when (from) {
                    0 -> {
                        0
                    }
                    1 -> {  //历史
                        0
                    }
                    2 -> {  //已点
                        1
                    }
                    3 -> {  //歌曲
                        2
                    }
                    4->{
                        0
                    }
                    else -> {
                        0
                    }
                }).mainThread().compose(RxLifecycleUtil.bindUntilEvent(mContext)).progressSubscribe({
                    // Only the history and mine lists drop the row locally; other lists keep
                    // showing it after a successful delete.
                    if (from == HISTORY || from == MINE) {
                        data.remove(mItem)
                        // adapterPosition still reflects the row before removal, because the
                        // adapter has not been notified yet when data.remove runs.
                        notifyItemRemoved(adapterPosition)
                    }
                })
            }
        }

        /**
         * Download finished: the matching row switches to the selected state, and the item in
         * mDataList is flagged is_choose so a later bind keeps that state.
         */
        override fun successful(sid: Long) {     //下载成功
            if (mItem?.song?.sid == sid) {
                itemView.findViewById<FrameLayout>(R.id.singing_bg).visibility = View.GONE
                itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = mContext.resources.getString(R.string.Song_Selected)
                mDataList[mDataList.indexOf(mItem)]?.is_choose = true
            }
        }

        /**
         * precent is used directly as the bar's percent width, where 1f is the full width that
         * bind resets to.
         */
        override fun progress(precent: Float, sid: Long) {
            if (mItem?.song?.sid == sid) {
                val layoutParams = itemView.findViewById<FrameLayout>(R.id.singing_bg).layoutParams
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = precent
                itemView.findViewById<FrameLayout>(R.id.singing_bg).layoutParams = params
            }

        }
    }

    companion object {
        /**
         * These values match the numeric literals 0 to 4 in onClick's when branches.
         */
        const val HISTORY = 1
        const val HOT = 0
        const val MINE = 2
        const val TAG = "SongListAdapter"

        const val SONGLIST = 3
        const val SEARCH = 4
    }

    /**
     * Callback for download updates. Every holder implements it and ignores calls whose sid
     * differs from its bound song.
     */
    interface HolderLoad {
        fun progress(precent: Float, sid: Long)
        fun successful(sid: Long)
    }
}
