/*
 * Lists topics, with two sentinel entries drawn as special rows: id -1 becomes a static header and
 * id -2 a footer that invites the user to suggest a topic. getViewType picks 1 or 2 for those ids,
 * and onCreateAdapterViewHolder inflates the matching layout; every other type gets the regular
 * topic row. Tapping a regular row opens that topic's details and logs the topic id. Tapping the
 * footer opens the topic creation sheet.
 */
package com.global.live.ui.post.adapter

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.post.TopicCreateSheet
import com.global.live.ui.post.TopicDetailsActivity
import com.global.live.widget.WebImageView

class PostTopicAdapter(context: Context) : HeaderAdapter<SimpleTopicJson>(context) {

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SimpleTopicJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SimpleTopicJson> {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_list_top, parent, false)
                TopHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_list_bottom, parent, false)
                BottomHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_list, parent, false)
                PostTopicHolder(view)
            }
        }

    }

    /**
     * Other ids fall back to the base adapter's type, which onCreateAdapterViewHolder treats as a
     * regular row unless it is 1 or 2.
     */
    override fun getViewType(position: Int): Int {
        return when {
            mDataList[position].id == -1L -> 1
            mDataList[position].id == -2L -> 2
            else -> super.getViewType(position)
        }
    }

    inner class PostTopicHolder(view: View) : BaseViewHolder<SimpleTopicJson>(view) {
        val wiv_image = view.findViewById<WebImageView>(R.id.wiv_image)
        val tv_name = view.findViewById<TextView>(R.id.tv_name)
        val tv_count = view.findViewById<TextView>(R.id.tv_count)
        val tv_desc = view.findViewById<TextView>(R.id.tv_desc)
        var mItem: SimpleTopicJson? = null
        var mPosition = 0
        override fun bind(item: SimpleTopicJson?, position: Int) {
            mItem = item
            mPosition = position
            wiv_image.setImageURI(item?.img?.lowResolution)
            tv_name.text = item?.name
            // A null view_cnt shows as the text null after the Join label.
            tv_count.text = "${mContext.resources.getString(R.string.Join)} ${item?.view_cnt}"
            tv_desc.text = item?.desc


        }

        init {

            view.setOnClickListener {
                // The detail screen opens and the event is logged only when isFastClick returns
                // true.
                if (FastClickUtils.isFastClick()){
                    TopicDetailsActivity.open(mContext,mItem?.id,"topic_list")
                    val map = HashMap<String, Any?>()
                    map["topic_id"] = mItem?.id
                    mContext.liveEvent(
                        "click",
                        "topic_item",
                        map
                    )
                }

            }
        }


    }

    inner class TopHolder(view: View) : BaseViewHolder<SimpleTopicJson>(view) {

        /**
         * Nothing to bind, because the header layout carries no item data.
         */
        override fun bind(item: SimpleTopicJson?, position: Int) {

        }


    }

    inner class BottomHolder(val view: View) : BaseViewHolder<SimpleTopicJson>(view) {
        val tv_no_topic = view.findViewById<TextView>(R.id.tv_no_topic)
        override fun bind(item: SimpleTopicJson?, position: Int) {

            // Set again on every bind, replacing the previous listener; the cast requires mContext
            // to be an Activity.
            view.setOnClickListener {
                TopicCreateSheet(mContext as Activity).showOption()
            }
            val text = "${mContext.resources.getString(R.string.There_is_no_suitable)}${mContext.resources.getString(R.string.I_want_to_suggest)}"
            val updateText = SpannableString(text)
            // Colors only the second string: the span starts at the first string's length and runs
            // to the end. With a 12-character first part and an 8-character second part, it covers
            // indices 12 to 20.
            updateText.setSpan(
                ColorSpan(mContext.resources.getColor(R.color.CM)),
                mContext.resources.getString(R.string.There_is_no_suitable).length,
                text.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            tv_no_topic.text = updateText


        }


    }

    /**
     * A ClickableSpan used only for its look: onClick does nothing, and updateDrawState drops the
     * underline and applies the given color.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }

    }
}
