/*
 * Binds system notification items into list rows that show a title, the description followed by a
 * tappable link label, and a formatted time. The adapter inflates each row and passes the item at
 * that position to its NotifyHolder. The holder stores the bound item in mItem, so the link span's
 * click handler and eventClick always read the row's current item even after the holder is
 * recycled. Tapping the coloured label opens the item's link through
 * SchemeUtils.openActivityByUrl. eventClick sends a "notification_item" click event tagged with
 * the adapter's tab.
 */
package com.global.live.ui.chat

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.live.NotifyJson
import com.global.base.utils.DateUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.webview.SchemeUtils
import java.util.HashMap

class SystemNotifyAdapter(context: Context) : HeaderAdapter<NotifyJson?>(context) {
    /**
     * Sent as "tab" in the click tracking map; it defaults to 4 unless a caller changes it.
     */
    var tab = 4
    public override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<NotifyJson?>?,
        position: Int
    ) {
        // The !! throws if mDataList is null when a row is bound.
        holder?.bind(mDataList!![position], position)
    }

    public override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<NotifyJson?> {
        return NotifyHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_system_notify, parent, false)
        )
    }

    inner class NotifyHolder(itemView: View) :
        BaseViewHolder<NotifyJson?>(itemView) {
        /**
         * Set on every bind so that clicks refer to the item currently shown, not to an earlier
         * one.
         */
        var mItem: NotifyJson? = null
        override fun bind(item: NotifyJson?, position: Int) {
            mItem = item
            itemView.findViewById<TextView>(R.id.tv_mes_topic).text = item?.title
            val colorSpan = ColorSpan(itemView.getResources().getColor(R.color.CM))
            // A null desc becomes empty, and the row then shows only the link label.
            val spannableString =
                SpannableString((item?.desc ?: "").toString() + itemView.getResources()
                    .getString(R.string.Web_Link))
            // The span covers just the appended label: with desc "Hi" and a 4-character label, the
            // length is 6 and the span runs from 2 to 6.
            spannableString.setSpan(
                colorSpan,
                spannableString.length - itemView.getResources().getString(R.string.Web_Link).length,
                spannableString.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_mes_detail).text = spannableString
            // ct is treated as seconds and multiplied to milliseconds; a null ct formats as 0.
            itemView.findViewById<TextView>(R.id.tv_mes_time)
                .text = DateUtils.getTimeFormat((item?.ct ?: 0L) * 1000)
        }

        fun eventClick() {
            val traceMap = HashMap<String, Any?>()
            traceMap["tab"] = tab
            traceMap["kind"] = mItem?.kind
            traceMap["user_o_mid"] = mItem?.atted_user?.id
            liveEvent("click", "notification_item", traceMap)
        }

        init {
            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
            itemView.findViewById<TextView>(R.id.tv_mes_detail).movementMethod =
                LinkMovementMethod.getInstance()
        }

        /**
         * Being inner, the span reads mItem at click time rather than capturing an item when it is
         * created.
         */
        inner class ColorSpan(val color: Int) : ClickableSpan() {
            override fun onClick(widget: View) {
                SchemeUtils.openActivityByUrl(mContext, mItem?.link)
            }

            /**
             * Draws the label underlined in the given colour instead of the default link colour.
             */
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = color
            }
        }
    }
}
