package com.global.live.ui.live.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.MsgJson
import com.global.live.room.R
import com.global.live.utils.NumberUtils
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.user.AvatarView

class LiveBulletView @JvmOverloads constructor(context: Context) : FrameLayout(context), DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {
    /**
     * Inner so it can reach the outer view's resources, context and itemUserClickListener. Each
     * bind rebuilds both team columns from the message's pk_new_info.
     */
    inner class PkResultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item: MsgJson? = null
        private val tv_title_1: TextView
        private val tv_team_score_1: TextView
        private val ll_pk_container_1: LinearLayout
        private val tv_title_2: TextView
        private val tv_team_score_2: TextView
        private val ll_pk_container_2: LinearLayout
        private val tv_top3_1: TextView
        private val tv_top3_2: TextView
        fun bind(msgJson: MsgJson) {
            // Keeps the bound message on the holder so it can be read after binding.
            this.item = msgJson
            // The winning team goes in the first column; on a draw red stays first
            if (msgJson.pk_new_info?.team_list?.get(1)?.is_win == true) {
                // The holder is rebound as the list recycles it, so rows from the previous message
                // must be cleared first. Without this, each bind would append another full ranking
                // under the old one.
                ll_pk_container_1.removeAllViews()
                tv_title_1.text = resources.getString(R.string.habi_pk_red_team_value)
                tv_team_score_1.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(1)?.total_score?.toDouble()
                        ?: 0.0)
                // The contribution line is hidden only when the team total is exactly 0. A null
                // total still shows it.
                if (msgJson.pk_new_info?.team_list?.get(1)?.total_score == 0L) {
                    tv_top3_1.visibility = GONE
                } else {
                    tv_top3_1.visibility = VISIBLE
                    // The number shown is the size of user_rank_list, passed as a string. For
                    // example, three ranked users produce "3", and a null list produces "0".
                    tv_top3_1.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    // Every row in the first column gets the win icon in this branch, and every
                    // row in the second gets the lose icon. Only the draw branch uses the same
                    // icon for both.
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_win)
                    // Ranks are 1-based in list order, so the first entry shows 1 and the third
                    // shows 3. The list order itself is taken as the ranking.
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    // The click hands the rank entry, not the message, to the outer view's
                    // listener. While itemUserClickListener is null the tap does nothing.
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    // A missing per-user score is shown as 0.
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    // Full width and wrap height so each ranking row spans its column and rows
                    // stack in the vertical order they were added.
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_1.addView(itemView, layoutParams)
                }
                ll_pk_container_2.removeAllViews()
                tv_title_2.text = resources.getString(R.string.habi_pk_blue_team_value)
                // Blue is read from entry 2 and red from entry 1 in every branch. Only the column
                // each one lands in changes.
                tv_team_score_2.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(2)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(2)?.total_score == 0L) {
                    tv_top3_2.visibility = GONE
                } else {
                    tv_top3_2.visibility = VISIBLE
                    tv_top3_2.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_lose)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_2.addView(itemView, layoutParams)
                }
            } else if (msgJson.pk_new_info?.team_list?.get(2)?.is_win == true) {
                ll_pk_container_1.removeAllViews()
                // Blue won, so its title, score, contribution line and rows fill the first-column
                // views, and red moves to the second.
                tv_title_1.text = resources.getString(R.string.habi_pk_blue_team_value)
                tv_team_score_1.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(2)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(2)?.total_score == 0L) {
                    tv_top3_1.visibility = GONE
                } else {
                    tv_top3_1.visibility = VISIBLE
                    tv_top3_1.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_win)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_1.addView(itemView, layoutParams)
                }
                ll_pk_container_2.removeAllViews()
                tv_title_2.text = resources.getString(R.string.habi_pk_red_team_value)
                tv_team_score_2.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(1)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(1)?.total_score == 0L) {
                    tv_top3_2.visibility = GONE
                } else {
                    tv_top3_2.visibility = VISIBLE
                    tv_top3_2.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_lose)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_2.addView(itemView, layoutParams)
                }
            } else {
                ll_pk_container_1.removeAllViews()
                tv_title_1.text = resources.getString(R.string.habi_pk_red_team_value)
                tv_team_score_1.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(1)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(1)?.total_score == 0L) {
                    tv_top3_1.visibility = GONE
                } else {
                    tv_top3_1.visibility = VISIBLE
                    tv_top3_1.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    // A draw marks every row in both columns with the draw icon, so neither side
                    // is shown as the winner.
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_draw)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_1.addView(itemView, layoutParams)
                }
                ll_pk_container_2.removeAllViews()
                tv_title_2.text = resources.getString(R.string.habi_pk_blue_team_value)
                tv_team_score_2.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(2)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(2)?.total_score == 0L) {
                    tv_top3_2.visibility = GONE
                } else {
                    tv_top3_2.visibility = VISIBLE
                    tv_top3_2.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_draw)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_2.addView(itemView, layoutParams)
                }
            }
        }

        /**
         * Views are looked up once per holder and reused on every bind, so each of these ids must
         * exist in the item layout this holder is created with.
         */
        init {
            tv_title_1 = itemView.findViewById(R.id.tv_title_1)
            tv_team_score_1 = itemView.findViewById(R.id.tv_team_score_1)
            ll_pk_container_1 = itemView.findViewById(R.id.ll_pk_container_1)
            tv_title_2 = itemView.findViewById(R.id.tv_title_2)
            tv_team_score_2 = itemView.findViewById(R.id.tv_team_score_2)
            ll_pk_container_2 = itemView.findViewById(R.id.ll_pk_container_2)
            tv_top3_1 = itemView.findViewById(R.id.tv_top3_1)
            tv_top3_2 = itemView.findViewById(R.id.tv_top3_2)
        }
    }

}
