/*
 * Renders the PK room share posters shown in a banner, choosing one of four layouts from each
 * poster's type. The layouts cover division, win streak, MVP and win. Every holder fills its views
 * from the adapter's shared pkRoomShareResultJson rather than from the bound poster, which is only
 * stored on the holder. Three of the layouts take their avatar from the current room held by the
 * RoomInstance singleton. So both the shared result and the current room must be in place before
 * binding, or the views fall back to empty text, zero values and default images.
 */
package com.global.live.ui.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.PkRoomPosterJson
import com.global.base.json.live.PkRoomShareResultJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.live.app.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.view.PkBossSeatView3
import com.global.live.utils.NumberUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.youth.banner.adapter.BannerAdapter

class PkRoomShareBannerAdapter : BannerAdapter<PkRoomPosterJson, RecyclerView.ViewHolder> {

    /**
     * Shared result read by every holder on each bind; it may be null, and every read then falls
     * back to an empty string or zero.
     */
    var pkRoomShareResultJson: PkRoomShareResultJson? = null
    /**
     * Lower and upper bound for the blue score bar in the win layout, so each side keeps at least
     * 25% of the width.
     */
    val minPercent = 0.25f

    /**
     * The result may be passed as null here and assigned later through the public property, before
     * the banner binds.
     */
    constructor(bannerList: List<PkRoomPosterJson>, pkRoomShareResultJson: PkRoomShareResultJson?) : super(bannerList) {
        this.pkRoomShareResultJson = pkRoomShareResultJson
    }

    /**
     * View type 1 is win streak, 2 is MVP and 3 is win; type 0 or any other value falls through to
     * the division layout.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            1 -> {
                return BannerWinStreakHolder(inflater.inflate(R.layout.item_pk_room_share_win_streak, parent, false))
            }
            2 -> {
                return BannerMVpHolder(inflater.inflate(R.layout.item_pk_room_share_mvp, parent, false))
            }
            3 -> {
                return BannerWinHolder(inflater.inflate(R.layout.item_pk_room_share_win, parent, false))
            }
            else -> {
                return BannerHolder(inflater.inflate(R.layout.item_pk_room_share_division_up, parent, false))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // getRealPosition maps the banner's looping adapter position to an index in the data list,
        // and a missing item or type gives 0, which is the default layout.
        return getData(getRealPosition(position))?.type ?: 0
    }

    /**
     * Dispatches on the holder class, which onCreateHolder picked from the same view type, so each
     * poster reaches its matching bind.
     */
    override fun onBindView(holder: RecyclerView.ViewHolder, data: PkRoomPosterJson, position: Int, size: Int) {
        when (holder) {
            is BannerHolder -> {
                holder.bind(data)
            }
            is BannerWinStreakHolder -> {
                holder.bind(data)
            }
            is BannerMVpHolder -> {
                holder.bind(data)
            }
            is BannerWinHolder -> {
                holder.bind(data)
            }
        }
    }

    /**
     * Default (division) poster: room avatar, MVP name, season, level icon, rank, gift points and
     * win rate.
     */
    inner class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val win_avatar: WebImageView
        val tv_share_nick: TextView
        val iv_share_season: ImageView
        val tv_share_season: TextView

        val tv_pk_rank: TextView
        val tv_pk_points: TextView
        val tv_pk_win_rate: TextView

        val win_season: WebImageView
        var data: PkRoomPosterJson? = null

        init {
            win_avatar = itemView.findViewById(R.id.win_avatar)
            tv_share_nick = itemView.findViewById(R.id.tv_share_nick)
            iv_share_season = itemView.findViewById(R.id.iv_share_season)
            tv_share_season = itemView.findViewById(R.id.tv_share_season)

            tv_pk_rank = itemView.findViewById(R.id.tv_pk_rank)
            tv_pk_points = itemView.findViewById(R.id.tv_pk_points)
            tv_pk_win_rate = itemView.findViewById(R.id.tv_pk_win_rate)

            win_season = itemView.findViewById(R.id.win_season)

            // Under right-to-left layouts the season badge and its label are rotated, set once per
            // holder because the direction does not change between binds.
            if (RtlUtils.isRtl()) {
                iv_share_season.rotation = 90f
                tv_share_season.rotation = 45f
            }
        }

        fun bind(data: PkRoomPosterJson?) {
            this.data = data

            val roomJson = RoomInstance.getInstance().roomJson
            // Prefers the room cover and uses the room member's low-resolution avatar only when
            // the cover is null or empty.
            if (!roomJson?.cover.isNullOrEmpty()) {
                win_avatar.setImageURI(roomJson?.cover)
            } else {
                win_avatar.setImageURI(roomJson?.member?.avatar_urls?.lowResolution)
            }

            tv_share_nick.text = pkRoomShareResultJson?.mvp_member?.name ?: ""
            tv_share_season.text = pkRoomShareResultJson?.season_str ?: ""
            win_season.setImageURI(pkRoomShareResultJson?.level_icon)

            val rank = pkRoomShareResultJson?.rank ?: 0L
            // Only ranks 1 to 999 are shown as numbers, so a missing rank (0), a negative rank and
            // rank 1000 all show "999+".
            if ((rank in 1L..999L)) {
                tv_pk_rank.text = rank.toString()
            } else {
                tv_pk_rank.text = "999+"
            }
            val score = pkRoomShareResultJson?.gift_score ?: 0L
            // Positive scores go through NumberUtils.getTwoStepStr; zero, negative or missing
            // scores show "0".
            if (score > 0L) {
                tv_pk_points.text = NumberUtils.getTwoStepStr(score)
            } else {
                tv_pk_points.text = "0"
            }

            // The win rate is shown as received with a percent sign appended, so a missing rate
            // shows "0%".
            val rate = pkRoomShareResultJson?.win_rate ?: 0
            tv_pk_win_rate.text = "$rate%"
        }
    }

    /**
     * Win-streak poster: the same avatar, name and season header as the division poster, with a
     * background chosen by streak length.
     */
    inner class BannerWinStreakHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val win_avatar: WebImageView
        val tv_share_nick: TextView
        val iv_share_season: ImageView
        val tv_share_season: TextView
        val iv_pk_share_bg: ImageView
        var data: PkRoomPosterJson? = null

        init {
            win_avatar = itemView.findViewById(R.id.win_avatar)
            tv_share_nick = itemView.findViewById(R.id.tv_share_nick)
            iv_share_season = itemView.findViewById(R.id.iv_share_season)
            tv_share_season = itemView.findViewById(R.id.tv_share_season)
            iv_pk_share_bg = itemView.findViewById(R.id.iv_pk_share_bg)

            if (RtlUtils.isRtl()) {
                iv_share_season.rotation = 90f
                tv_share_season.rotation = 45f
            }
        }

        fun bind(data: PkRoomPosterJson?) {
            this.data = data

            val roomJson = RoomInstance.getInstance().roomJson
            if (!roomJson?.cover.isNullOrEmpty()) {
                win_avatar.setImageURI(roomJson?.cover)
            } else {
                win_avatar.setImageURI(roomJson?.member?.avatar_urls?.lowResolution)
            }

            tv_share_nick.text = pkRoomShareResultJson?.mvp_member?.name ?: ""
            tv_share_season.text = pkRoomShareResultJson?.season_str ?: ""

            // Only streaks of exactly 5 and 10 have their own backgrounds; null, 3, 7 or any other
            // value shows the 3-win image.
            when (pkRoomShareResultJson?.win_streak) {
                5 -> {
                    iv_pk_share_bg.setImageResource(R.drawable.ic_pk_room_share_win5)
                }
                10 -> {
                    iv_pk_share_bg.setImageResource(R.drawable.ic_pk_room_share_win10)
                }
                else -> {
                    iv_pk_share_bg.setImageResource(R.drawable.ic_pk_room_share_win3)
                }
            }
        }
    }

    /**
     * MVP poster; unlike the other layouts, its avatar is the MVP member's own low-resolution
     * avatar and not the room cover.
     */
    inner class BannerMVpHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val win_avatar: WebImageView
        val tv_share_nick: TextView
        val tv_share_contribution: TextView
        var data: PkRoomPosterJson? = null

        init {
            win_avatar = itemView.findViewById(R.id.win_avatar)
            tv_share_nick = itemView.findViewById(R.id.tv_share_nick)
            tv_share_contribution = itemView.findViewById(R.id.tv_share_contribution)
        }

        fun bind(data: PkRoomPosterJson?) {
            this.data = data
            win_avatar.setImageURI(pkRoomShareResultJson?.mvp_member?.avatar_urls?.lowResolution)
            tv_share_nick.text = pkRoomShareResultJson?.mvp_member?.name ?: ""
            val contribution_value = pkRoomShareResultJson?.mvp_contribution ?: 0L
            // Built as the localized label, a colon and the raw value, so a missing contribution
            // reads "label:0".
            tv_share_contribution.text = itemView.context.getString(R.string.Contribution_value) + ":" + contribution_value
        }
    }

    /**
     * Win poster: a blue/red score bar split by score share, plus up to three contributor seats.
     */
    inner class BannerWinHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val win_avatar: WebImageView
        val tv_share_nick: TextView
        val tv_left_text: FilletLabelTextView
        val tv_right_text: FilletLabelTextView
        val wiv_share_progress_bar_center: ImageView
        val bossSeatView1: PkBossSeatView3
        val bossSeatView2: PkBossSeatView3
        val bossSeatView3: PkBossSeatView3

        var data: PkRoomPosterJson? = null

        init {
            win_avatar = itemView.findViewById(R.id.win_avatar)
            tv_share_nick = itemView.findViewById(R.id.tv_share_nick)
            tv_left_text = itemView.findViewById(R.id.tv_left_text)
            tv_right_text = itemView.findViewById(R.id.tv_right_text)
            wiv_share_progress_bar_center = itemView.findViewById(R.id.wiv_share_progress_bar_center)
            bossSeatView1 = itemView.findViewById(R.id.bossSeatView1)
            bossSeatView2 = itemView.findViewById(R.id.bossSeatView2)
            bossSeatView3 = itemView.findViewById(R.id.bossSeatView3)
            // The centre image and the three seat images depend on no data, so they are set once
            // when the holder is created.
            GlideLoader.loadWebP(wiv_share_progress_bar_center, R.drawable.ic_progress_bar_center)
            bossSeatView1.setImageResource(R.drawable.ic_boss_seat_left1)
            bossSeatView2.setImageResource(R.drawable.ic_boss_seat_left2)
            bossSeatView3.setImageResource(R.drawable.ic_boss_seat_left3)

            // Under right-to-left layouts each bar gets the other side's gradient, so the colours
            // stay with their scores when the bars are mirrored.
            if (RtlUtils.isRtl()) {
                tv_left_text.filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#0711AD"), ColorUtils.parseColor("#3978DC")))
                tv_right_text.filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#FA3D61"), ColorUtils.parseColor("#A20B0B")))
            }
        }

        fun bind(data: PkRoomPosterJson?) {
            this.data = data

            val roomJson = RoomInstance.getInstance().roomJson
            if (!roomJson?.cover.isNullOrEmpty()) {
                win_avatar.setImageURI(roomJson?.cover)
            } else {
                win_avatar.setImageURI(roomJson?.member?.avatar_urls?.lowResolution)
            }

            tv_share_nick.text = pkRoomShareResultJson?.mvp_member?.name ?: ""

            val blueScore = pkRoomShareResultJson?.blue_score ?: 0L
            val redScore = pkRoomShareResultJson?.red_score ?: 0L
            // Both scores at zero or missing would divide by zero, so that case takes the fixed
            // 50% split below.
            if ((blueScore + redScore) > 0L) {
                // Maps the blue share into the range 0.25 to 0.75; for example, blue 300 and red
                // 100 give 0.25 + 0.5 × 0.75 = 0.625, and blue 0 gives 0.25.
                val percent = minPercent + ((1 - minPercent * 2f)) * (blueScore.toFloat() / (blueScore + redScore).toFloat())
                val layoutParams = tv_left_text.layoutParams as ConstraintLayout.LayoutParams
                // Sets the left bar's width as a fraction of its constraint space.
                layoutParams.matchConstraintPercentWidth = percent
            } else {
                val layoutParams = tv_left_text.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.matchConstraintPercentWidth = 0.5f //50%
            }
            tv_left_text.text = blueScore.toString()
            tv_right_text.text = redScore.toString()

            val members = pkRoomShareResultJson?.contribution_members
            // Holders are recycled, so each seat without a contributor is set to null and does not
            // keep a previous poster's member.
            if (!members.isNullOrEmpty()) {
                bossSeatView1.setData(members[0])
                if (members.size > 1) {
                    bossSeatView2.setData(members[1])
                    if (members.size > 2) {
                        bossSeatView3.setData(members[2])
                    } else {
                        bossSeatView3.setData(null)
                    }
                } else {
                    bossSeatView2.setData(null)
                    bossSeatView3.setData(null)
                }
            } else {
                bossSeatView1.setData(null)
                bossSeatView2.setData(null)
                bossSeatView3.setData(null)
            }
        }
    }
}
