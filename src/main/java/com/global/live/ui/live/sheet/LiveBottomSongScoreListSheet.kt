/*
 * Shows a centered sheet with the song PK scores of the current room. When it is built, it calls
 * showLoading on the empty view if there is one, requests the room's PK score detail and passes
 * the result to dataChange on the main thread. dataChange fills three areas: the current pair's
 * score breakdown, the running total for each side, and up to four finished rounds. Server scores
 * are divided by 100 before formatting, except the singing score, which is formatted as it comes.
 * The close button is the only control, and it dismisses the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkSongMsgJson
import com.global.base.json.live.PkSongPairJson
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.AvatarView

class LiveBottomSongScoreListSheet(activity: Activity) : BaseCenterSheet(activity),
    View.OnClickListener {
    private val songApi: SongApi by lazy { SongApi() }

    init {
        setCancelable(false)
        setId(R.id.id_song_pk_score_list_sheet)
        // The close button is looked up here, so the layout from getLayoutResId must already be in
        // place when the init block runs.
        setOnClickListeners()

        getEmptyView()?.showLoading()
        // The room id is read once, at construction, so the sheet keeps showing that room's data.
        // Only the success callback is given, and it feeds dataChange.
        songApi
            .pkScoreDetail(RoomInstance.instance.roomId)
            .mainThread()
            .progressSubscribe({
                dataChange(it)
            }, context)

        // Logs a "show" analytics event each time a sheet is constructed, whether or not the
        // request succeeds.
        liveEvent(context, "show", "pk_details")
    }

    fun setOnClickListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    /**
     * A null response passes null to all three setters, which then change nothing. The singing
     * views are hidden because null is not equal to true. The singing container and both side
     * labels are always shown or hidden together.
     */
    fun dataChange(data: PkSongMsgJson?) {
        setCurData(data?.current_pair)
        setTotalScore(data?.total_pair)
        setAllData(data?.finish_pair)
        if ((data?.is_show_sing_score) == true) {
            findViewById<FrameLayout>(R.id.fl_singing).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_red_singing).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_blue_singing).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fl_singing).visibility = View.GONE
            findViewById<TextView>(R.id.tv_red_singing).visibility = View.GONE
            findViewById<TextView>(R.id.tv_blue_singing).visibility = View.GONE
        }
    }

    /**
     * Each side is filled only when its info is non-null, so a missing side keeps whatever the
     * layout holds. Vote, gift and total are divided by 100: a vote_score of 1234 becomes 12.34
     * before getTwoStepStr. sing_score is a Double and is not divided.
     */
    private fun setCurData(curData: PkSongPairJson?) {
        curData?.red_info?.let {
            findViewById<AvatarView>(R.id.av_red).setAvatar(it.avatar)
            findViewById<TextView>(R.id.tv_red_name).text = it.name
            findViewById<TextView>(R.id.tv_red_vote).text =
                NumberUtils.getTwoStepStr((it.vote_score ?: 0) / 100.0).toString()
            findViewById<TextView>(R.id.tv_red_gift).text =
                NumberUtils.getTwoStepStr((it.gift_score ?: 0) / 100.0).toString()
            findViewById<TextView>(R.id.tv_red_total).text =
                NumberUtils.getTwoStepStr((it.total_score ?: 0) / 100.0).toString()
            findViewById<TextView>(R.id.tv_red_singing).text =
                NumberUtils.getTwoStepStr((it.sing_score ?: 0.0)).toString()
        }

        curData?.blue_info?.let {
            findViewById<AvatarView>(R.id.av_blue).setAvatar(it.avatar)
            findViewById<TextView>(R.id.tv_blue_name).text = it.name
            findViewById<TextView>(R.id.tv_blue_vote).text =
                NumberUtils.getTwoStepStr((it.vote_score ?: 0) / 100.0).toString()
            findViewById<TextView>(R.id.tv_blue_gift).text =
                NumberUtils.getTwoStepStr((it.gift_score ?: 0) / 100.0).toString()
            findViewById<TextView>(R.id.tv_blue_total).text =
                NumberUtils.getTwoStepStr((it.total_score ?: 0) / 100.0).toString()
            findViewById<TextView>(R.id.tv_blue_singing).text =
                NumberUtils.getTwoStepStr((it.sing_score ?: 0.0)).toString()
        }
    }

    /**
     * Only the total_score of each side is shown here. For example, 50000 becomes 500.0 before
     * getTwoStepZhStr2.
     */
    private fun setTotalScore(totalData: PkSongPairJson?) {
        totalData?.blue_info?.let {
            findViewById<FakeBoldTextView>(R.id.tv_blue_total_score).text =
                NumberUtils.getTwoStepZhStr2((it.total_score ?: 0) / 100.0, false).toString()
        }
        totalData?.red_info?.let {
            findViewById<FakeBoldTextView>(R.id.tv_red_total_score).text =
                NumberUtils.getTwoStepZhStr2((it.total_score ?: 0) / 100.0, false).toString()
        }
    }

    /**
     * Finished pairs fill the slots first, second, three and four in list order. Entries past
     * index 3 are ignored. A slot with no entry keeps the visibility it has in the layout, because
     * only setOneData makes a slot visible.
     */
    private fun setAllData(allData: List<PkSongPairJson>?) {
        allData?.forEachIndexed { index, pkSongPairJson ->
            when (index) {
                0 -> {
                    setOneData(findViewById<View>(R.id.first), pkSongPairJson)
                }
                1 -> {
                    setOneData(findViewById<View>(R.id.second), pkSongPairJson)
                }
                2 -> {
                    setOneData(findViewById<View>(R.id.three), pkSongPairJson)
                }
                3 -> {
                    setOneData(findViewById<View>(R.id.four), pkSongPairJson)
                }
            }
        }
    }

    /**
     * Fills one finished-round row: the red side goes left and the blue side goes right, each with
     * its avatar, name and total divided by 100.
     */
    private fun setOneData(view: View, data: PkSongPairJson) {
        view.visibility = View.VISIBLE

        data.red_info?.let {
            view.findViewById<AvatarView>(R.id.avatar_left)
                .setAvatar(it.avatar)
            view.findViewById<TextView>(R.id.tv_left_name).text = it.name
            view.findViewById<FakeBoldTextView>(R.id.tv_left_score).text =
                NumberUtils.getTwoStepStr((it.total_score ?: 0) / 100.0).toString()
        }

        data.blue_info?.let {
            view.findViewById<AvatarView>(R.id.avatar_right)
                .setAvatar(it.avatar)

            view.findViewById<TextView>(R.id.tv_right_name).text = it.name

            view.findViewById<FakeBoldTextView>(R.id.tv_right_score).text =
                NumberUtils.getTwoStepStr((it.total_score ?: 0) / 100.0).toString()
        }

        // The icons are reset first so that a status other than 0 hides the waiting icon again. A
        // status outside 0 to 3 leaves the win icon visible with whatever image it already had.
        view.findViewById<ImageView>(R.id.iv_red_or_blue_win).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.iv_wait).visibility = View.GONE
        when (data.status) {
            // Status 0 swaps the win icon for the waiting icon, which shows the ic_pk_ing
            // drawable.
            0 -> {
                view.findViewById<ImageView>(R.id.iv_red_or_blue_win).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_wait).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_wait)
                    .setImageResource(R.drawable.ic_pk_ing)
            }
            1 -> view.findViewById<ImageView>(R.id.iv_red_or_blue_win)
                .setImageResource(R.drawable.ic_song_pk_red_win)
            2 -> view.findViewById<ImageView>(R.id.iv_red_or_blue_win)
                .setImageResource(R.drawable.ic_song_pk_blue_win)
            3 -> view.findViewById<ImageView>(R.id.iv_red_or_blue_win)
                .setImageResource(R.drawable.ic_song_pk_half)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_pk_song_score_list
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by comparing it with the close button found in this sheet's
        // layout.
        when (v) {
            findViewById<ImageView>(R.id.iv_close) -> {
                dismiss()
            }
        }
    }
}
