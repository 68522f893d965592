/*
 * Shows a list of songs, one row per item, whose buttons and labels depend on which screen the
 * adapter serves, chosen by `from`. Each Holder binds one item and handles its clicks. The sing
 * button hands the item to the shared SongDownLoadManager, while the top and delete buttons call
 * SongApi and then reorder or shrink the adapter's data. The HolderLoad callbacks match on the
 * song's sid, grow the row's background as a progress bar, and mark the item as chosen once it
 * succeeds.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.SongNumChangeJson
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
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletConstraintLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.xl.basic.coreutils.log.XLLog

import java.util.HashMap

/**
 * `from` is fixed for the adapter's lifetime and must be one of the companion constants; any other
 * value falls through to the else branches in bind and onClick.
 */
class SongListAdapter(context: Context, val from: Int) : HeaderAdapter<SongSearchItemJson>(context) {

    companion object {

        const val TAG = "SongListAdapter"

        /**
         * The mode constants decide delete-button visibility in bind, the analytics labels and
         * numbers in onClick, and the list type sent to deleteList.
         */
        const val HOT = 0
        const val HISTORY = 1
        const val MINE = 2
        const val SONGLIST = 3
        const val SEARCH = 4
    }

    /**
     * Every row uses the same item_song layout, so a single view type is enough.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    /**
     * One manager is shared by all holders, so its listener, set via setDownLoadListener, covers
     * every row.
     */
    val downLoadManager = SongDownLoadManager()

    val songApi by lazy {
        SongApi()
    }

    /**
     * Counts how many 14f spaces cover the Score label drawn at 9f, plus 2dp, rounded down. For
     * example, a 30px label, 5px of padding and 4px spaces give floor(35 / 4) = 8; bind then adds
     * 3, for 11 spaces.
     */
    val scoreCount by lazy {
        val width = DrawTextUtils.getTextWidth(mContext.getString(R.string.Score),9f)
        Math.floor(((width+UIUtils.dpToPx(2f)) / DrawTextUtils.getTextWidth(" ",14f)).toDouble()).toInt()
    }
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SongSearchItemJson> {
        return Holder(parent, R.layout.item_song)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SongSearchItemJson>?, position: Int) {
        holder?.bind(mDataList.get(position), position)
    }

    fun setDownLoadListener(downLoadListener: DownLoadListener) {
        downLoadManager.setDownLoadLister(downLoadListener)
    }

    /**
     * The sid in both callbacks is compared with the holder's song.sid. The percentage is used
     * directly as a matchConstraintPercentWidth, so 1f fills the row.
     */
    interface HolderLoad {
        fun successful(sid: Long)
        fun progress(precent: Float, sid: Long)
    }

    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<SongSearchItemJson>(parent, layoutId), View.OnClickListener, HolderLoad {
        var mItem: SongSearchItemJson? = null
        /**
         * Holders are recycled, so each branch sets visibility and text explicitly rather than
         * relying on the previous item's state.
         */
        override fun bind(item: SongSearchItemJson?, position: Int) {
            mItem = item
            mItem?.let {
                setClickListener()
                itemView.findViewById<FrameLayout>(R.id.singing_bg).apply {
                    // Resets the progress background to full width, so a recycled row does not
                    // show the previous song's partial progress.
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    //这里设置百分比，是因为宽度需要根据导唱的百分比进度来设置。
                    layoutParams.matchConstraintPercentWidth = 1f
                    setLayoutParams(layoutParams)
                }
                itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).apply {
                    val layoutParams = layoutParams
                    // Copies the layout-param width of cl_singing onto tv_sing_color, so the two
                    // stay the same width.
                    itemView.findViewById<FilletTextView>(R.id.tv_sing_color).setWidth(layoutParams.width)
                }
                if (it?.song?.img.isNullOrEmpty()) {
                    // With no cover image, the id modulo 3 picks one of three default drawables.
                    // For example, id 7 gives 1, which picks ic_song_def2.
                    val num = it.id % 3
                    if (num == 0L) {
                        itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageResource(R.drawable.ic_song_def1)
                    } else if (num == 1L) {
                        itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageResource(R.drawable.ic_song_def2)
                    } else if (num == 2L) {
                        itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageResource(R.drawable.ic_song_def3)
                    }
                } else {
                    itemView.findViewById<FilletWebImageView>(R.id.iv_song).setImageURI(it?.song?.img)
                }
                itemView.findViewById<FakeBoldTextView>(R.id.tv_song_name).setText(it?.song?.name)
                // When the score badge is shown, the author text is prefixed with scoreCount+3
                // spaces, so the name starts after the badge instead of under it.
                if (it.song?.is_score == true) {
                    itemView.findViewById<FilletTextView>(R.id.tv_singer_score).visibility = View.VISIBLE
                    // leading spaces leave room for the score badge
                    var scoreLenth = ""
                    repeat(scoreCount+3){
                        scoreLenth += " "
                    }
                    itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).setText(scoreLenth+it.song?.author)
                } else {
                    itemView.findViewById<FilletTextView>(R.id.tv_singer_score).visibility = View.GONE
                    itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).setText(it.song?.author)
                }
                // An already-chosen song, outside the song list, shows the selected label and gets
                // an empty click listener on the button. This swallows taps, so a chosen song
                // cannot start another download.
                if(it?.is_choose==true&&from!=SONGLIST){
                    itemView.findViewById<FrameLayout>(R.id.singing_bg).visibility = View.GONE
                    itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = mContext?.resources?.getString(R.string.Song_Selected)
                    itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener{}
                }else{
                    itemView.findViewById<FrameLayout>(R.id.singing_bg).visibility = View.VISIBLE
                    itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = mContext?.resources?.getString(R.string.Sing)
                }

                when (from) {
                    HOT -> {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE

                    }
                    HISTORY -> {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                    }
                    MINE -> {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                    }
                    SONGLIST -> {
                        // In the song list, delete is offered only for the user's own entry or to
                        // a manager.
                        if (HiyaBase.isSelf(it.mid) || (RoomInstance.instance as BaseRoomInstance).isManager()) {
                            itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                        }
                        // A song being sung overrides the earlier choices: it shows the Singing
                        // label and hides delete even for its owner or a manager.
                        if (mItem?.sing_status == 1) {
                            itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).visibility = View.VISIBLE
                            itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = itemView.resources.getString(R.string.Singing)
                            itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                        } else {
                            itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).visibility = View.GONE
                        }
                        // In the song list, the nickname replaces the author, keeping the badge
                        // padding when the score badge is visible.
                        if (itemView.findViewById<FilletTextView>(R.id.tv_singer_score).visibility == View.VISIBLE) {
                            var scoreLenth = ""
                            repeat(scoreCount+3){
                                scoreLenth += " "
                            }
                            itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).setText(scoreLenth+it?.nickname)
                        } else {
                            itemView.findViewById<FakeBoldTextView>(R.id.tv_song_man).setText(it?.nickname)
                        }
                        // The top button appears only for managers and only from position 2
                        // onward, because songUp moves an item to index 1 and positions 0 and 1
                        // need no move.
                        if ((RoomInstance.instance as BaseRoomInstance).isManager() && position > 1) {
                            itemView.findViewById<ImageView>(R.id.iv_song_top).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.iv_song_top).visibility = View.GONE
                        }

                    }
                    SEARCH -> {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.GONE
                    }
                    else -> {
                        itemView.findViewById<ImageView>(R.id.iv_song_delete).visibility = View.VISIBLE
                    }
                }
            }
        }

        /**
         * The sing button gets this holder as its listener only outside the song list and for
         * items not yet chosen. Delete and top always get it, and their visibility decides whether
         * they can be tapped.
         */
        fun setClickListener() {
            if(from!=SONGLIST&&(mItem==null||mItem?.is_choose==false)){
                itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener(this)
            }
            itemView.findViewById<ImageView>(R.id.iv_song_delete).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.iv_song_top).setOnClickListener(this)
        }


        override fun onClick(v: View?) {

            when (v) {
                // Branches compare the clicked view by identity against each button found in this
                // row.
                itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing) ->{
                    XLLog.d(TAG, "点击下载按钮")
                    // The callback passed to addDownLoad restores this holder as the button's
                    // click listener.
                    downLoadManager.addDownLoad(mItem,from){
                        itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener(this)
                    }
                    // Replaces the sing button's listener with a no-op, so repeated taps do
                    // nothing until the download callback restores it.
                    itemView.findViewById<FilletConstraintLayout>(R.id.cl_singing).setOnClickListener {}
                    val params = HashMap<String, Any?>()
                    params["room_id"] = RoomInstance.instance.roomId
                    // Maps the mode to an analytics label. SONGLIST and unknown modes fall back to
                    // "hot".
                    params["from"] = when (from) {
                        HOT -> {
                            "hot"
                        }
                        MINE -> {
                            "my"
                        }
                        HISTORY -> {
                            "history"
                        }
                        SEARCH ->{
                            "search"
                        }
                        else -> {
                            "hot"
                        }
                    }
                    mContext.liveEvent("click", "sing_button", params)
                }
                itemView.findViewById<ImageView>(R.id.iv_song_top) -> {
                    // The request result is delivered on the main thread and bound to the
                    // context's lifecycle. On success, the item moves to index 1 and the range
                    // between is refreshed. For example, an item at position 4 gives
                    // notifyItemRangeChanged(1, 4), which covers positions 1 through 4.
                    songApi.songUp(RoomInstance.instance.roomId, mItem?.song?.sid, mItem?.mid).mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(mContext)).progressSubscribe({
                                val index = adapterPosition
                                data.remove(mItem)
                                data.add(1, mItem)
                                notifyItemRangeChanged(1, index)
                            })
                    liveEvent("click", "top_button")
                }
                itemView.findViewById<ImageView>(R.id.iv_song_delete) -> {
                    val params = HashMap<String, Any?>()
                    // These analytics numbers (hot 0, history 1, mine 2) differ from the type
                    // codes sent to deleteList (history 0, mine 1, song list 2), so the two
                    // mappings must be changed separately.
                    params["from"] = when (from) {
                        HOT -> {
                            0
                        }
                        MINE -> {
                            2
                        }
                        HISTORY -> {
                            1
                        }
                        else -> {
                            0
                        }
                    }
                    params["role"] = if ((RoomInstance.instance as BaseRoomInstance).isFangzhu()) "host" else "user"
                    mContext.liveEvent("click", "delete_button",params)
                    songApi.deleteList(mItem?.mid, RoomInstance.instance.roomId, mItem?.song?.sid, if (from == HISTORY) 0 else if (from == MINE) 1 else if (from == SONGLIST) 2 else 0).mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent<SongNumChangeJson>(mContext)).progressSubscribe({
                                // Only the history and mine lists drop the row locally after a
                                // successful delete; the song list keeps its data as is here.
                                if (from == HISTORY || from == MINE) {
                                    data.remove(mItem)
                                    // adapterPosition still reports this row's position, because
                                    // no layout pass has run since data.remove.
                                    notifyItemRemoved(adapterPosition)
                                }
                            })
                }
            }
        }

        /**
         * Progress from the shared manager arrives at every holder the manager notifies, so the
         * sid check keeps updates for other songs off this row.
         */
        override fun progress(precent: Float, sid: Long) {
            XLLog.d(TAG, "mItem.song.id : ${mItem?.song?.sid}/// sid")
            if (mItem?.song?.sid==sid) {
                itemView.findViewById<FrameLayout>(R.id.singing_bg).apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.matchConstraintPercentWidth = precent
                    setLayoutParams(layoutParams)
                }
            }
        }

        /**
         * Setting is_choose on the list entry means a later rebind shows the selected state;
         * hiding the background and changing the label update the row now.
         */
        override fun successful(sid: Long) {
            if(mItem?.song?.sid==sid){
                itemView.findViewById<FrameLayout>(R.id.singing_bg).visibility = View.GONE
                itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).text = mContext?.resources?.getString(R.string.Song_Selected)
                mDataList[mDataList.indexOf(mItem)]?.is_choose = true
            }
        }

        /**
         * A minimum size of 1f lets the auto-resizing label shrink as far as needed to fit the
         * longer Selected or Singing strings.
         */
        init {
            itemView.findViewById<AutoResizeTextView>(R.id.tv_singing).setMinTextSize(1f)
        }
    }
}
