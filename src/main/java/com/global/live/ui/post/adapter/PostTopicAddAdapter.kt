/*
 * Lists topics and lets the user toggle them into a selection list, topicJson, which is the same
 * list object passed to the constructor. An item whose id is -1 gets a top row that binds nothing.
 * Every other item gets a PostTopicHolder, which shows the topic's image, name and join count,
 * plus a mark that is on when the topic's id is in topicJson. Tapping a row adds or removes the
 * topic, reports the whole list to topicChangeListener, and logs an analytics event when a topic
 * is added. A topic cannot be added once five are selected.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.WebImageView

class PostTopicAddAdapter(context: Context, simpleTopicJson: ArrayList<SimpleTopicJson>) :
    HeaderAdapter<SimpleTopicJson>(context) {


    /**
     * Receives the selection list after every add or remove. When it is null, changes are kept
     * only in topicJson.
     */
    var topicChangeListener: TopicChangeListener? = null

    /**
     * The constructor's list is held by reference, not copied, so the caller's list sees every add
     * and remove made by row taps.
     */
    var topicJson: ArrayList<SimpleTopicJson> = simpleTopicJson

    override fun onBindAdapterViewHolder(
        viewHolder: BaseViewHolder<SimpleTopicJson>?,
        position: Int
    ) {
        viewHolder?.bind(mDataList[position], position)
    }


    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<SimpleTopicJson> {
        // viewType 1 comes from getViewType for an id -1 entry. Any other type gets a selectable
        // topic row.
        return if (viewType == 1) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_topic_list_top, parent, false)
            TopHolder(view)
        } else {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_topic_list_select, parent, false)
            PostTopicHolder(view)
        }
    }

    override fun getViewType(pos: Int): Int {
        val data = mDataList[pos]
        // An item with id -1 is shown as the top header row
        if (data.id != null && data.id == -1L) {
            return 1
        }
        // Items other than the id -1 row fall back to the base adapter's type.
        return super.getViewType(pos)
    }

    /**
     * Matches by id, not by object, so two objects with the same id count as the same topic. A
     * null item counts as contained. return@forEach only skips to the next element, so the scan
     * continues after a match, but the result stays true.
     */
    fun isContain(data: SimpleTopicJson?): Boolean {
        if (data == null) return true
        var value = false
        topicJson.forEach {
            if (data.id == it.id) {
                value = true
                return@forEach
            }
        }
        return value
    }


    /**
     * The top row has nothing to bind, so its content is whatever its layout shows.
     */
    inner class TopHolder(view: View) : BaseViewHolder<SimpleTopicJson>(view) {
        override fun bind(item: SimpleTopicJson?, position: Int) {

        }
    }

    inner class PostTopicHolder(view: View) : BaseViewHolder<SimpleTopicJson>(view) {
        val wiv_image = view.findViewById<WebImageView>(R.id.wiv_image)
        val tv_name = view.findViewById<TextView>(R.id.tv_name)
        val tv_count = view.findViewById<TextView>(R.id.tv_count)
        val iv_select = view.findViewById<ImageView>(R.id.iv_select)

        var mPosition: Int = 0
        /**
         * Set on each bind; the click handler uses it to decide which topic to add or remove.
         */
        var mItem: SimpleTopicJson? = null

        init {
            itemView.setOnClickListener {
                // With five topics chosen (size 5 > 4), tapping an unselected row shows a toast
                // and changes nothing. Selected rows can still be deselected.
                if (topicJson.size > 4 && !iv_select.isSelected) {
                    ToastUtil.showLENGTH_SHORT(mContext.resources.getString(R.string.MAX_FIVE))
                    return@setOnClickListener
                }
                if (iv_select.isSelected) {
                    // Removal matches by id. The break is needed because removing from the list
                    // while the for loop iterates it would throw ConcurrentModificationException
                    // on the next step.
                    for (json in topicJson) {
                        if (json.id == mItem?.id) {
                            topicJson.remove(json)
                            topicChangeListener?.change(topicJson)
                            break
                        }
                    }
                } else {
                    mItem?.also {
                        topicJson.add(it)
                        topicChangeListener?.change(topicJson)
                    }
                    val eventParams = hashMapOf<String, Any?>(
                        "from" to "tag_list",
                        "tag_id" to mItem?.id
                    )
                    liveEvent(mContext, "choose_success", "discover_tag", eventParams)
                }
                // The mark flips after the list change, so the size check above always reads the
                // state from before this tap.
                iv_select.isSelected = !iv_select.isSelected
            }
        }

        override fun bind(item: SimpleTopicJson?, position: Int) {
            mItem = item
            mPosition = position
            wiv_image.setImageURI(item?.img?.lowResolution)
            tv_name.text = item?.name
            // For example, view_cnt 120 gives the Join text followed by " 120". A missing count
            // shows 0.
            tv_count.text = "${mContext.resources.getString(R.string.Join)} ${item?.view_cnt ?: 0}"
            // The mark is recomputed from topicJson on every bind because holders are recycled
            // across topics.
            iv_select.isSelected = isContain(item)
        }
    }

    /**
     * Callers receive the live selection list itself.
     */
    interface TopicChangeListener {
        fun change(newValue: ArrayList<SimpleTopicJson>)
    }
}
