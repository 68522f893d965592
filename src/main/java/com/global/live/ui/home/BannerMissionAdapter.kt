/*
 * Turns a list of user banners into pager pages and picks a page kind from each item's type.
 * getItemViewType reads the item's type field. onCreateHolder picks a layout and a holder class
 * for that type. onBindView passes the item to the matching holder's bind. Every holder sets up
 * its click handling once, in init. Holders whose click code reads data use the item that bind
 * stored last.
 */
package com.global.live.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.UserBannerJson
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.event.ClickBannerEvent
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.WebImageView
import com.global.live.widget.pag.MyPAGView
import com.youth.banner.adapter.BannerAdapter
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.libpag.PAGFile

class BannerMissionAdapter(bannerList: MutableList<UserBannerJson>) :
    BannerAdapter<UserBannerJson, RecyclerView.ViewHolder>(bannerList) {

    /**
     * The checks are separate `if`s, not a chain. Each holder class is distinct, so at most one
     * branch runs for a given holder.
     */
    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        data: UserBannerJson?,
        position: Int,
        size: Int
    ) {
        if (holder is BannerMissionHolder)
            holder.bind(data)
        if (holder is BannerRedHolder)
            holder.bind(data)
        if (holder is BannerTaskHolder)
            holder.bind(data)
        if (holder is BannerCofferHolder)
            holder.bind(data)
    }

    val familyApi = FamilyApi()

    // Banner 2.2.3 gives each new page a click listener of its own (for setOnBannerListener, unused here), which
    // would replace the one each holder sets in its init; the pages keep their holders' listeners.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateHolder(parent, viewType)

    /**
     * The pager may ask about loop positions beyond the list. getRealPosition maps that position
     * back to a list index before the item is read. The item's own type then becomes the view
     * type, so onCreateHolder's cases match banner type values.
     */
    override fun getItemViewType(position: Int): Int {
        val realPosition = getRealPosition(position)
        return getData(realPosition).type
    }

    /**
     * parent must not be null, because the `!!` throws otherwise. Types 2 and 8 inflate the same
     * red-packet layout but get different holders. Any type not listed, including unknown ones,
     * gets the first-charge layout and a BannerHolder.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            2 -> {
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(
                        R.layout.item_live_banner_red,
                        parent,
                        false
                    )
                return BannerRedHolder(view)
            }

            3 -> {
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(
                        R.layout.item_live_banner_mission,
                        parent,
                        false
                    )
                return BannerMissionHolder(view)
            }


            7 -> {
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(
                        R.layout.item_live_banner_home_task,
                        parent,
                        false
                    )
                return BannerTaskHolder(view)
            }
            8 -> {
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(
                        R.layout.item_live_banner_red,
                        parent,
                        false
                    )
                return BannerCofferHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(
                        R.layout.item_live_banner_first_charge,
                        parent,
                        false
                    )
                return BannerHolder(view)
            }
        }

    }


    /**
     * A click posts ClickBannerEvent(3) no matter what data is bound, then logs a click with an
     * empty parameter map.
     */
    class BannerMissionHolder(view: View) : RecyclerView.ViewHolder(view) {
        var missionView = view.findViewById<MyPAGView>(R.id.missionView)
        var fl_finish = view.findViewById<View>(R.id.fl_finish)
        var data: UserBannerJson? = null

        init {
            view.setOnClickListener {
                EventBus.getDefault().post(ClickBannerEvent(3))
                val params = HashMap<String, Any>()
                view.context.liveEvent("click", "Daily_Task_Item", params)
            }
            missionView.setScaleMode(1)
        }

        /**
         * The completed-mission count chooses the animation. A count of 1 plays missionView1 and 2
         * plays missionView2. Any other value (null, 0, 3, and so on) loads missionView2 and holds
         * it at its first frame without playing. Every bind loads the file from assets again.
         */
        fun bind(data: UserBannerJson?) {
            this.data = data
            val user_mission_com_nums = data?.user_mission_com_nums
            if (user_mission_com_nums == 2) {
                val composition = PAGFile.Load(itemView.context.assets, "anim/live/missionView2.pag")
                missionView.setComposition(composition)
                missionView.play()
            } else if (user_mission_com_nums == 1) {
                val composition = PAGFile.Load(itemView.context.assets, "anim/live/missionView1.pag")
                missionView.setComposition(composition)
                missionView.play()
            } else {
                val composition = PAGFile.Load(itemView.context.assets, "anim/live/missionView2.pag")
                missionView.setComposition(composition)
                missionView.setProgress(0.0)
            }
        }
    }

    /**
     * A click posts an event carrying the type of the item bound last. If nothing has been bound
     * yet, it carries 0.
     */
    class BannerRedHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_red_packet_count =
            view.findViewById<TextView>(R.id.tv_red_packet_count)

        var data: UserBannerJson? = null

        init {
            view.setOnClickListener {
                EventBus.getDefault().post(ClickBannerEvent(data?.type ?: 0))
            }
        }

        fun bind(data: UserBannerJson?) {
            this.data = data
            // The value goes through a string template, so a null data or null redCount is shown
            // as the text "null".
            tv_red_packet_count.text = "${data?.redCount}"
        }

    }

    /**
     * A click opens the user-mission URL from the live config, passing a JSON extra with "from"
     * set to "room", and logs the click. It never reads data, and bind does not store it.
     */
    class BannerTaskHolder(view: View) : RecyclerView.ViewHolder(view) {
        var wiv_banner = view.findViewById<WebImageView>(R.id.wiv_banner)
        var pag_banner = view.findViewById<MyPAGView>(R.id.pag_banner)
        var tv_task_count = view.findViewById<TextView>(R.id.tv_task_count)

        var data: UserBannerJson? = null

        init {
            view.setOnClickListener {
                val obj = JSONObject()
                obj.put("from", "room")
                SchemeUtils.openActivityByUrl(
                    view.context,
                    LiveConfig.getLiveConfig().web_url_config?.user_mission_url,
                    "",
                    "",
                    obj,
                    false
                )
                itemView.context.liveEvent("click", "user_task_room")
            }

        }

        /**
         * A null or zero count shows the static task icon and hides the animation. The count text
         * becomes INVISIBLE, so it still takes its space. Any other count shows its number and the
         * animation view instead of the icon. No composition is set on pag_banner here.
         */
        fun bind(data: UserBannerJson?) {
            val count = data?.count ?: 0
            if (count == 0) {
                tv_task_count.visibility = View.INVISIBLE
                wiv_banner.setImageResource(R.drawable.ic_home_task_icon)
                pag_banner.visibility = View.GONE
                wiv_banner.visibility = View.VISIBLE
            } else {
                tv_task_count.visibility = View.VISIBLE
                tv_task_count.text = "${data?.count}"
                pag_banner.visibility = View.VISIBLE
                wiv_banner.visibility = View.GONE
            }
        }

    }

    /**
     * bind ignores the item's contents apart from storing it. It always hides the count and shows
     * the gold coffer image. A click only logs the event.
     */
    inner class BannerCofferHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_red_packet_count = view.findViewById<TextView>(R.id.tv_red_packet_count)
        var iv_img = view.findViewById<ImageView>(R.id.iv_img)
        var data: UserBannerJson? = null

        init {
            view.setOnClickListener {
                val params = HashMap<String, Any>()
                view.context.liveEvent("click", "room_vault", params)
            }
        }

        fun bind(data: UserBannerJson?) {
            this.data = data
            tv_red_packet_count.visibility = View.INVISIBLE
            iv_img.setImageResource(R.drawable.ic_coffer_gold)
        }
    }


    /**
     * Used for every unlisted banner type. Its click listener does nothing.
     */
    class BannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        var data: UserBannerJson? = null

        init {
            view.setOnClickListener {
            }
        }

        fun bind(data: UserBannerJson?) {
            this.data = data
        }
    }
}
