/*
 * Shows the emojis of one tab in a five-column grid, with an optional full-width row naming the
 * tab's uploader. setData loads the tab's emoji list into the adapter and adds an extra EmojiJson
 * that carries only tab_author. That one field drives both the span lookup and the view type, so
 * the author row spans the grid and inflates its own layout. Emoji cells draw an image, a name and
 * a badge chosen from type, lock flags and levels, and a tap posts ClickBigEmojiEvent on the
 * default EventBus.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.EmojiJson
import com.global.base.json.live.EmojiTabJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickBigEmojiEvent
import com.global.live.widget.WebImageView
import org.greenrobot.eventbus.EventBus

class LiveBigEmojiPanelView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null):
    FrameLayout(context, attributeSet) {

    var recyclerView: RecyclerView = RecyclerView(context)

    /**
     * Created at construction, so the span lookup set up in init can read its data before setData
     * is ever called.
     */
    val adapter: BigEmojiAdapter = BigEmojiAdapter()

    init {
        val gridLayoutManager = GridLayoutManager(context, 5).apply {
            spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
                // Returns 5 for the author row so it fills a whole line of the five-column grid,
                // and 1 for each emoji; with null data every position takes one span.
                override fun getSpanSize(position: Int): Int {
                    // The tab author row spans the whole grid width
                    val emojiJson = adapter.data?.get(position)
                    emojiJson?.let {
                        if(!it.tab_author.isNullOrEmpty()){
                            return 5
                        }
                    }
                    return 1
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView.adapter = adapter


    }

    /**
     * A null tab or null emoji list leaves the adapter contents as they were. The author entry is
     * added only after the emoji list is set, and it is told apart from emojis only by its
     * non-empty tab_author.
     */
    fun setData(item: EmojiTabJson?){
        item?.emojis?.let {
            adapter.data = it
            if(!item.tab_author.isNullOrEmpty()){
                adapter.addData(EmojiJson().apply {
                    tab_author = item.tab_author
                })
            }
        }

    }

    inner class BigEmojiAdapter: HeaderAdapter<EmojiJson>(context){

        /**
         * View type 1 is the author row and 0 an emoji cell; onCreateAdapterViewHolder maps these
         * to TabAuthorHolder and BigEmojiHolder.
         */
        override fun getViewType(position: Int): Int {
            val item = data[position]
            return if(!item.tab_author.isNullOrEmpty())
                1
            else
                0
        }

        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EmojiJson> {
            return if(viewType == 1){
                TabAuthorHolder(LayoutInflater.from(context).inflate(R.layout.item_big_emoji_tab_author, parent, false))
            }else{
                BigEmojiHolder(LayoutInflater.from(context).inflate(R.layout.item_big_emoji, parent, false))
            }
        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<EmojiJson>, position: Int) {
            holder.bind(mDataList[position], position)

        }


    }

    inner class BigEmojiHolder(val view: View): BaseViewHolder<EmojiJson>(view){
        val iv_emoji: WebImageView = view.findViewById(R.id.iv_emoji)
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_level: TextView = view.findViewById(R.id.tv_level)
        val wiv_five: WebImageView = view.findViewById(R.id.wiv_five)

        /**
         * Keeps the last bound item so the listener set once in init posts the emoji currently
         * shown after recycling; before the first bind it posts null.
         */
        var item: EmojiJson? = null

        init {
            view.setOnClickListener {
                EventBus.getDefault().post(ClickBigEmojiEvent(item))
            }
        }

        override fun bind(item: EmojiJson?, position: Int) {
            this.item = item
            iv_emoji.setImageURI(item?.url)
            // Both badge views start hidden on each bind because holders are reused, and the
            // branches below only turn them on.
            tv_level.visibility = INVISIBLE
            wiv_five.visibility = INVISIBLE
            if (!item?.name.isNullOrEmpty()) {
                tv_name.text = item?.name
                tv_name.visibility = VISIBLE
            } else {
                tv_name.visibility = GONE
            }
            // Type 3 shows the item's own icon as a badge unless the icon is empty or the room's
            // emoticon collection contains the item id (a null id is checked as 0); with no
            // emoticon data the icon is shown.
            if (this.item?.type == 3) {
                val emoticon = RoomInstance.getInstance().roomDetailJson?.emoticon
                val icon = item?.icon
                if (icon.isNullOrEmpty()) {
                    wiv_five.visibility = GONE
                } else {
                    if (emoticon == null) {
                        wiv_five.visibility = VISIBLE
                        wiv_five.setImageURI(item?.icon)
                    } else if (!emoticon.contains(item?.id ?: 0)) {
                        wiv_five.visibility = VISIBLE
                        wiv_five.setImageURI(item?.icon)
                    } else {
                        wiv_five.visibility = GONE
                    }
                }

            } else if (this.item?.type == 2) {
                // Type 2 always shows the fixed badge and no level text.
                wiv_five.setImageResource(R.drawable.ic_emoji_five)
                wiv_five.visibility = VISIBLE
            } else {
                // The vip checks run before the ari checks, so when both apply the ari background
                // and level overwrite the vip ones; for example, an unlocked vip_level 2 together
                // with ari_lock true and ari_level 4 ends with the ari lock background and the
                // text "4".
                if (item?.vip_lock == true) {
                    wiv_five.visibility = VISIBLE
                    wiv_five.setImageResource(R.drawable.ic_vip_emoji_bg)
                    tv_level.visibility = VISIBLE
                    tv_level.text = item.vip_level?.toString()
                } else if ((item?.vip_level ?: 0) > 0) {
                    wiv_five.visibility = VISIBLE
                    wiv_five.setImageResource(R.drawable.ic_vip_emoji_get_bg)
                    tv_level.visibility = VISIBLE
                    tv_level.text = item?.vip_level?.toString()
                }
                if (item?.ari_lock == true) {
                    wiv_five.visibility = VISIBLE
                    wiv_five.setImageResource(R.drawable.ic_ari_emoji_bg)
                    tv_level.visibility = VISIBLE
                    tv_level.text = item.ari_level?.toString()
                } else if ((item?.ari_level ?: 0) > 0) {
                    wiv_five.visibility = VISIBLE
                    wiv_five.setImageResource(R.drawable.ic_ari_emoji_get_bg)
                    tv_level.visibility = VISIBLE
                    tv_level.text = item?.ari_level?.toString()
                }
            }
        }
    }

    inner class TabAuthorHolder(val view: View): BaseViewHolder<EmojiJson>(view){
        val tv_tab_author = view.findViewById<TextView>(R.id.tv_tab_author)
        override fun bind(item: EmojiJson?, position: Int) {
            // A null author is formatted as an empty string.
            tv_tab_author.text = context.getString(R.string.upload_by, item?.tab_author ?: "")
        }
    }
}
