/*
 * Lists title medals as cards, and the last position is always drawn as a separate "more" card.
 * getViewType gives the last index type 1, which onCreateAdapterViewHolder turns into a
 * MoreHolder. Every other position gets a Holder that shows the medal's title, icon and remaining
 * days. Both holders open the medal wall web page for memberJson's id, so memberJson should be set
 * before the user taps.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.ext.glideLoad
import com.global.base.json.account.MemberJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.json.UserTitleMedalJson
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.MarqueeTextView
import org.json.JSONObject

class BigSuperMedal1Adapter(context: Context?) :
    HeaderAdapter<UserTitleMedalJson?>(context) {

    /**
     * Owner of the medals. Its id is sent as otherMid, and that value is null if this field is
     * unset.
     */
    var memberJson: MemberJson? = null

    inner class Holder(itemView: View?) : BaseViewHolder<UserTitleMedalJson?>(itemView) {
        var mItem: UserTitleMedalJson? = null

        override fun bind(item: UserTitleMedalJson?, position: Int) {
            mItem = item
            item ?: return
            val view = itemView
            val configLevel: MarqueeTextView = view.findViewById(R.id.tv_mes)
            // A null device_level counts as 2, so only a reported level below 2 makes the title
            // end with an ellipsis instead of scrolling as a marquee.
            if((LiveConfig.liveConfig.device_level?:2)<2){
                configLevel.ellipsize = TextUtils.TruncateAt.END
            }else{
                configLevel.ellipsize = TextUtils.TruncateAt.MARQUEE
                // A TextView marquee scrolls only while the view is focused or selected.
                configLevel.requestFocus()
            }
            val tv_mes: MarqueeTextView = view.findViewById(R.id.tv_mes)
            tv_mes.setText(item.title)
            val piv_bg: ImageView = view.findViewById(R.id.piv_bg)
            piv_bg.glideLoad(item.icon)
            val tv_time: FakeBoldTextView = view.findViewById(R.id.tv_time)
            // expire_duration is cut into whole days of 86400 and one is added. So 90000 shows 2,
            // 3600 shows 1, and a null duration shows 1.
            tv_time.setText(itemView.resources.getString(R.string.Days,
                ((item.expire_duration?:0L)/(24*60*60)+1).toString()))
        }

        init {
            itemView?.setOnClickListener {
                val jsonObject = JSONObject()
                jsonObject.put("otherMid", memberJson?.id)
                jsonObject.put("from", "personal_honor")
                SchemeUtils.openActivityByUrl(mContext, LiveConfig.liveConfig.web_url_config?.title_medal_wall_url, "" , "", jsonObject)
            }
        }
    }

    inner class MoreHolder(itemView: View?) :
        BaseViewHolder<UserTitleMedalJson?>(itemView) {
        var mItem: UserTitleMedalJson? = null

        /**
         * The more card shows no item data; the item is only stored.
         */
        override fun bind(item: UserTitleMedalJson?, position: Int) {
            mItem = item
        }

        init {
            itemView?.setOnClickListener {
                val jsonObject = JSONObject()
                jsonObject.put("otherMid", memberJson?.id)
                jsonObject.put("from", "personal_honor")
                SchemeUtils.openActivityByUrl(mContext, LiveConfig.liveConfig.web_url_config?.title_medal_wall_url, "" , "", jsonObject)
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // With 4 items, position 3 returns 1 and gets the more card, so the last element is always
        // shown through MoreHolder.
        if (position==data.size-1)
            return 1
        return 0
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserTitleMedalJson?> {
        return if (viewType == 1)
            MoreHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_big_super_medal_two, parent, false))
        else
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_big_super_medal_one, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<UserTitleMedalJson?>, position: Int) {
        holder.bind(mDataList[position], position)
    }
}
