/*
 * Shows emoji in a nine-column grid and posts a ClickEmojiEvent carrying the tapped emoji's string
 * over EventBus. The adapter builds its list once, from getEmojiTab. That method pairs each code
 * point in rc_emoji_code with the drawable at the same index of rc_emoji_res. Each holder keeps
 * its bound item, so its single click listener posts whatever item it currently shows.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.EmojiJson
import com.global.live.app.R
import com.global.live.ui.live.event.ClickEmojiEvent
import org.greenrobot.eventbus.EventBus

class LiveEmojiPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var recyclerView = RecyclerView(context)
    /**
     * Created in a property initializer, so getEmojiTab runs during construction.
     */
    val adapter = EmojiAdapter()

    init {
        recyclerView.layoutManager = GridLayoutManager(context, 9)
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        val group = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(recyclerView, group)
        recyclerView.adapter = adapter
    }

    private fun getEmojiTab(): List<EmojiJson> {
        val list = ArrayList<EmojiJson>()
        val data = resources.getIntArray(R.array.rc_emoji_code)
        // Looked up by name at runtime; its entries are matched to the code points by index.
        val ids = context.resources.obtainTypedArray(
                context.resources
                        .getIdentifier("rc_emoji_res", "array", context.packageName))
        for (i in data.indices) {
            // Character.toChars gives one char, or a surrogate pair for code points above U+FFFF.
            val str = String(Character.toChars(data[i]))
            // An index with no resource yields -1.
            val res = ids.getResourceId(i, -1)
            val oneEmoji = EmojiJson(str, res)
            // Only an iconId of 0 drops the entry.
            if (oneEmoji.iconId == 0) continue
            list.add(oneEmoji)
        }
        // The TypedArray is released once all ids are read.
        ids.recycle()
        return list
    }

    inner class EmojiAdapter : RecyclerView.Adapter<EmojiHolder>() {
        var dataList: List<EmojiJson> = getEmojiTab()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)
            return EmojiHolder(view)
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: EmojiHolder, position: Int) {
            holder.bind(dataList[position])
        }

    }

    inner class EmojiHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val iv_emoji = view.findViewById<ImageView>(R.id.iv_emoji)
        var item: EmojiJson? = null

        init {
            view.setOnClickListener {
                // Posts "" if no item has been bound yet.
                EventBus.getDefault().post(ClickEmojiEvent(item?.name ?: ""))
            }
        }

        fun bind(json: EmojiJson) {
            this.item = json
            // A null iconId leaves the recycled view's previous image in place.
            json.iconId?.let {
                iv_emoji.setImageResource(it)
            }
        }
    }

}
