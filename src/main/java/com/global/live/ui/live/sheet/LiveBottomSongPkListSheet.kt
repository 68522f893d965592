/*
 * Shows a song PK roster as a bottom sheet: a red side and a blue side, each with four numbered
 * seats. On construction every seat is first drawn empty. The sheet then requests the room's PK
 * song list. Each returned item goes through changeList, which picks the seat by side and mic_pos,
 * and then disposeLocation, which fills that seat or resets it. For the current user's own seat,
 * the seat button either opens a song-picking sheet or cancels the song. Each seat's state lives
 * only in its views, so every update rewrites that seat's visibility, texts, colours and click
 * listener.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.PkSongItemJson
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.UIUtils
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import kotlin.math.floor

/**
 * Seats are looked up by fixed view ids (red_1..red_4, blue_1..blue_4), and each seat holds the
 * same child ids, so every per-seat step works as long as those child ids exist inside it.
 */
@SuppressLint("ViewConstructor")
class LiveBottomSongPkListSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Created on first use, which happens in init; the same instance is reused later for the
     * cancel request.
     */
    private val songApi: SongApi by lazy {
        SongApi()
    }

    // Number of spaces (14sp) that cover the score badge (9sp text plus 2dp)
    private val scoreCountLazy = lazy {
        val textW = DrawTextUtils.getTextWidth(activity.getString(R.string.Score), 9f)
        val blankW = DrawTextUtils.getTextWidth(" ", 14f)
        // Rounds down, so the spaces may fall slightly short of the badge width; e.g. a 30px label
        // plus 6px for 2dp over a 10px space gives floor(3.6) = 3.
        floor((textW + UIUtils.dpToPx(2f)) / blankW).toInt()
    }

    /**
     * The first read measures the text once; later reads reuse that value, so density or locale
     * changes after that read are not picked up.
     */
    val scoreCount: Int
        get() {
            return scoreCountLazy.value
        }

    /**
     * The findViewById calls here need the layout from getLayoutResId to be in place already; the
     * seats are reset before the request so any seat missing from the response still shows as
     * empty.
     */
    init {
        id = R.id.id_song_pk_list_sheet
        initSongList()
        setOnClickListeners()
        // The request is composed with bindUntilEvent so the result is tied to the sheet's
        // lifecycle; a null list is skipped.
        songApi.pkSongList(RoomInstance.instance.roomId).mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                // The blue list is routed as side 1 and the red list as side 0, matching the
                // whichList convention in changeList.
                it.blue_list?.forEach { data ->
                    changeList(1, data)
                }
                it.red_list?.forEach { data ->
                    changeList(0, data)
                }
            })
    }

    /**
     * Resets all eight seats; must run before any changeList call, because changeList only touches
     * seats that have data.
     */
    fun initSongList() {
        setRedList()
        setBlueList()
    }

    /**
     * Each seat gets its rank icon by position (one to four) and is shown as "no song" with user
     * info and the action button hidden.
     */
    fun setRedList() {
        findViewById<View>(R.id.red_1).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_one)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        findViewById<View>(R.id.red_2).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_two)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        findViewById<View>(R.id.red_3).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_three)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        findViewById<View>(R.id.red_4).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_four)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
    }

    /**
     * Same as setRedList but for the blue seat ids; rank icons follow seat position on both sides.
     */
    fun setBlueList() {
        findViewById<View>(R.id.blue_1).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_one)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        findViewById<View>(R.id.blue_2).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_two)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        findViewById<View>(R.id.blue_3).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_three)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        findViewById<View>(R.id.blue_4).run {
            findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_song_four)
            findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
            findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
    }

    /**
     * 0 means red and any other value means blue; e.g. whichList 1 with mic_pos 3 updates blue_3,
     * while null data or a mic_pos outside 1..4 changes nothing.
     */
    fun changeList(whichList: Int, data: PkSongItemJson? = null) {
        if (whichList == 0) {
            when (data?.mic_pos) {
                1 -> disposeLocation(findViewById<View>(R.id.red_1), data, whichList)
                2 -> disposeLocation(findViewById<View>(R.id.red_2), data, whichList)
                3 -> disposeLocation(findViewById<View>(R.id.red_3), data, whichList)
                4 -> disposeLocation(findViewById<View>(R.id.red_4), data, whichList)
            }
        } else {
            when (data?.mic_pos) {
                1 -> disposeLocation(findViewById<View>(R.id.blue_1), data, whichList)
                2 -> disposeLocation(findViewById<View>(R.id.blue_2), data, whichList)
                3 -> disposeLocation(findViewById<View>(R.id.blue_3), data, whichList)
                4 -> disposeLocation(findViewById<View>(R.id.blue_4), data, whichList)
            }

        }
    }

    /**
     * Returns a seat to the empty look; if the item belongs to the current user, it also shows a
     * "Sing" button instead of hiding it, so users can pick a song for their own seat.
     */
    fun resetData(view: View, data: PkSongItemJson?) {
        view.findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_no_song).visibility = View.VISIBLE
        if (!HiyaBase.isSelf(data?.mid?.toLong())) {
            view.findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        } else {
            view.findViewById<FilletLayout>(R.id.fl_sing).visibility = View.VISIBLE
            // The fill colour and text are set again here because disposeLocation may have left
            // this button in its grey "cancel" style.
            view.findViewById<FilletLayout>(R.id.fl_sing).filletViewModel.fillColor = resources.getColor(R.color.CM)
            view.findViewById<AutoResizeTextView>(R.id.tv_singing).text = resources.getString(R.string.Sing)
            view.findViewById<FilletLayout>(R.id.fl_sing).setOnClickListener {

                // A null song_config or egypt_user fails the == true check, so the standard pick
                // sheet is used.
                val songVip = LiveConfig.liveConfig.song_config?.egypt_user
                if (songVip == true) {
                    LiveBottomSpecialPkPickSongSheet(context as Activity).showOption()
                } else {
                    LiveBottomPkPickSongSheet(context as Activity).showOption()
                }
                // This sheet closes after the pick sheet is shown, so the two sheets are not open
                // at once.
                dismiss()
            }
        }
    }

    /**
     * Fills one seat from a song item; an item with no song id (null or 0) is handled as an empty
     * seat via resetData.
     */
    private fun disposeLocation(view: View, data: PkSongItemJson?, whichList: Int) {
        if (data?.sid == null || data?.sid == 0) {
            resetData(view, data)
            return
        }
        view.findViewById<LinearLayout>(R.id.ll_user_container).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_no_song).visibility = View.GONE
        if (HiyaBase.isSelf(data?.mid?.toLong())) {
            // For the user's own song, PK status 2 hides the button; any other status, including a
            // missing room detail, shows it.
            var isCanCancel = RoomInstance.instance.roomDetailJson?.pk_song_info?.status == 2
            if (isCanCancel) {
                view.findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
            } else {
                view.findViewById<FilletLayout>(R.id.fl_sing).visibility = View.VISIBLE
            }
            if (data?.sid != null) {
                // The song title takes the side colour (red side CM_23, blue side CM_24); step 222
                // below replaces it with white when there is no cover URL.
                view.findViewById<TextView>(R.id.tv_song_name).setTextColor(
                    when (whichList) {
                        0 -> resources.getColor(R.color.CM_23)
                        1 -> resources.getColor(R.color.CM_24)
                        else -> resources.getColor(R.color.live_white)
                    }
                )
                view.findViewById<AutoResizeTextView>(R.id.tv_singing).text = resources.getString(R.string.cancel)
                view.findViewById<FilletLayout>(R.id.fl_sing).filletViewModel.fillColor = resources.getColor(R.color.live_white_10)
                // The cancel request passes the room id, song id and user id; on success the seat
                // is reset, which for the own user brings back the "Sing" button.
                view.findViewById<FilletLayout>(R.id.fl_sing).setOnClickListener {
                    //取消演唱
                    songApi.pkCancelSong(RoomInstance.instance.roomId, data?.sid?.toLong(), data?.mid?.toLong())
                        .mainThread()
                        .progressSubscribe({
                            resetData(view, data)
                        }, context)
                }
            } else {
                view.findViewById<FilletLayout>(R.id.fl_sing).filletViewModel.fillColor = resources.getColor(R.color.CM)
                view.findViewById<AutoResizeTextView>(R.id.tv_singing).text = resources.getString(R.string.Sing)

                view.findViewById<FilletLayout>(R.id.fl_sing).setOnClickListener {
                    LiveBottomPkPickSongSheet(context as Activity).showOption()
                    dismiss()
                }
            }
        } else {
            view.findViewById<FilletLayout>(R.id.fl_sing).visibility = View.GONE
        }
        //歌曲封面
        if (!data?.image_url.isNullOrEmpty()) {
            view.findViewById<WebImageView>(R.id.wiv_song_icon).setImageURI(data?.image_url)
        } else {
            when ((data?.sid ?: 0) % 3) {
                0 -> {
                    view.findViewById<WebImageView>(R.id.wiv_song_icon).setImageResource(R.drawable.ic_song_def1)
                }
                1 -> {
                    view.findViewById<WebImageView>(R.id.wiv_song_icon).setImageResource(R.drawable.ic_song_def2)
                }
                2 -> {
                    view.findViewById<WebImageView>(R.id.wiv_song_icon).setImageResource(R.drawable.ic_song_def3)
                }
            }
            view.findViewById<TextView>(R.id.tv_song_name).setTextColor(resources.getColor(R.color.live_white))
        }
        // is_score can only be true when data is non-null, which lets data.author be read directly
        // here.
        if (data?.is_score == true) {
            view.findViewById<FilletTextView>(R.id.tv_singer_score).visibility = View.VISIBLE
            var name = ""
            // The inclusive range adds 3 + scoreCount spaces, e.g. 6 spaces when scoreCount is 3,
            // so the author name starts past the score badge drawn over the start of the same
            // line.
            for (i in 0..(2 + scoreCount)) {
                name += " "
            }
            view.findViewById<TextView>(R.id.tv_singer_name).text = name + data.author
        } else {
            view.findViewById<FilletTextView>(R.id.tv_singer_score).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_singer_name).text = data?.author
        }
        // The title text is set on every path through this method, whether or not a cover URL or
        // score is present.
        view.findViewById<TextView>(R.id.tv_song_name).text = data?.song_name
    }

    /**
     * Only the close icon gets this sheet as its listener; the seat buttons use their own lambdas.
     */
    fun setOnClickListeners() {
        findViewById<RtlImageView>(R.id.iv_close).setOnClickListener(this)
    }

    /**
     * The layout must contain the eight seat ids and iv_close used above.
     */
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_pk_song_list
    }

    /**
     * The clicked view is compared by identity with the close icon, so clicks from any other view
     * passed here are ignored.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<View>(R.id.iv_close)) {
            dismiss()
        }
    }
}
