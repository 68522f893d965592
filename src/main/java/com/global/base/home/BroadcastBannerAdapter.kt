/*
 * Shows GameBroadcastJson items as banner pages that all use the item_room_game_broadcast layout.
 * onCreateHolder inflates that layout into a BannerHolder, and onBindView passes each item to
 * BannerHolder.bind. bind switches the page between a game look (game_type 0) and a gift look,
 * then fills the avatar, nickname, game icon and coin count that both looks share. Tapping any
 * page opens the same broadcast web window. The URL depends on HiyaBase.debug and not on the item.
 */
package com.global.base.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.game.GameBroadcastJson
import com.global.live.widget.user.AvatarView
import com.youth.banner.adapter.BannerAdapter

class BroadcastBannerAdapter(bannerList: MutableList<GameBroadcastJson>) :
    BannerAdapter<GameBroadcastJson, RecyclerView.ViewHolder>(bannerList) {

    /**
     * Always 0, so every page shares one view type and RecyclerView may reuse any holder for any
     * item.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    // Banner 2.2.3 would give each new page its own click listener over the one its holder sets; the pages keep their holders' listeners.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateHolder(parent, viewType)

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // A null parent makes the !! throw NullPointerException. Passing false for attachToRoot
        // lets the banner add the view itself.
        val view = LayoutInflater.from(parent?.context!!)
            .inflate(R.layout.item_room_game_broadcast, parent, false)
        return BannerHolder(view)
    }

    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        data: GameBroadcastJson?,
        position: Int,
        size: Int
    ) {
        // onCreateHolder only ever returns a BannerHolder, so this check passes for every holder
        // it created.
        if (holder is BannerHolder) {
            holder.bind(data)
        }
    }

    class BannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the item from the last bind call, or null when bind received null.
         */
        var mItem: GameBroadcastJson? = null

        init {
            // The listener is set once, when the holder is created, so it survives rebinds.
            // HiyaBase.debug is read on each tap, not at creation.
            view.setOnClickListener {
                if (HiyaBase.debug) {
                    HiyaBase.openActivityByUrl(
                        itemView.context,
                        "habi://openWindow?fullscreen=1&external=0&bg_clear=1&need_user_info=1&url=http://web-test.example/broadCast"
                    )
                } else {
                    HiyaBase.openActivityByUrl(
                        itemView.context,
                        "habi://openWindow?fullscreen=1&external=0&bg_clear=1&need_user_info=1&url=https://web.example/broadCast"
                    )
                }
            }
        }

        fun bind(item: GameBroadcastJson?) {
            mItem = item
            // A null item or a null game_type fails this test and takes the gift branch. For
            // example, game_type 1 gives the gift look. Each branch sets every shared view it
            // touches, so a reused holder keeps nothing from its previous page. Views left unset,
            // such as tv_gift_times, are hidden in the game look.
            if (item?.game_type == 0) {
                itemView.findViewById<ImageView>(R.id.iv_banner_bg)
                    .setImageResource(R.drawable.ic_habi_game_game_bg)
                // INVISIBLE keeps the space of ll_times in the layout, unlike the GONE used for
                // the gift icon.
                itemView.findViewById<LinearLayout>(R.id.ll_times).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_action_type).text =
                    itemView.resources.getString(R.string.habi_play_game_name)
                itemView.findViewById<TextView>(R.id.tv_game_name).text = item.game_name
                itemView.findViewById<ImageView>(R.id.iv_gift_icon).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_banner_bg)
                    .setImageResource(R.drawable.ic_habi_game_gift_bg)
                itemView.findViewById<LinearLayout>(R.id.ll_times).visibility = View.VISIBLE
                // When the item or luck_gift_multiple is null, Kotlin's nullable toString makes
                // this show the text "null".
                itemView.findViewById<TextView>(R.id.tv_gift_times).text =
                    item?.luck_gift_multiple.toString()
                itemView.findViewById<TextView>(R.id.tv_action_type).text =
                    itemView.resources.getString(R.string.Send)
                // Clears any game name left from a page that earlier showed the game look in this
                // holder.
                itemView.findViewById<TextView>(R.id.tv_game_name).text = ""
                itemView.findViewById<ImageView>(R.id.iv_gift_icon).visibility = View.VISIBLE
                val desImg = itemView.findViewById<ImageView>(R.id.iv_gift_icon)
                desImg.glideLoad(item?.luck_gift_icon)
            }

            val avatarView = itemView.findViewById<AvatarView>(R.id.avatar_game_broadcast)
            avatarView.setAvatar(item?.user_avatar)

            itemView.findViewById<TextView>(R.id.tv_broadcast_nick).text = item?.user_name

            val gameIcon = itemView.findViewById<ImageView>(R.id.iv_game_icon)
            gameIcon.glideLoad(item?.icon)

            // A null item or coin sets null, which TextView shows as empty text.
            itemView.findViewById<TextView>(R.id.tv_gold_cnt).text = item?.coin?.toString()
        }
    }
}
