/*
 * Shows a post's text in a collapsible text view, with each mentioned user's name coloured and
 * clickable. setData hides the view when there is no text. Otherwise it builds a spannable from
 * the trimmed text, finds each name from at_users in it and attaches a click span. In
 * right-to-left layouts each name is also wrapped in a pair of marker characters. setClick passes
 * a click handler through to the same view.
 */
package com.global.live.ui.post.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.base.json.post.FeedJson
import com.global.base.utils.SpanUtils
import com.global.live.app.R
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.RtlUtils
import com.global.live.widget.collapse.CollapseLayout

class PostTextLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var feedJson: FeedJson? = null
    var isDetail = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_post_text, this)
        findViewById<CollapseLayout>(R.id.tvPostContent).setOpen(true)
    }

    fun setData(feedJson: FeedJson?) {
        this.feedJson = feedJson
        val text = feedJson?.post?.text
        // A null feed, a null post text and an empty text all hide the view.
        if (feedJson == null || text == null || text.isEmpty()) {
            findViewById<CollapseLayout>(R.id.tvPostContent).visibility = GONE
        } else {
            findViewById<CollapseLayout>(R.id.tvPostContent).visibility = VISIBLE
            val builder = SpannableStringBuilder(feedJson.post?.text?.trim().toString() + "\u200B")
            feedJson.post?.at_users?.forEach { st ->
                val span = SpanUtils.ColorSpan(resources.getColor(R.color.CM)) {
                    UserDetails3Activity.open(context, st.mid ?: 0, 31)
                }
                val name = st.name
                if (name != null) {
                    // Only the first occurrence of each name gets styled, and a name that does not
                    // appear in the text is skipped.
                    val indexOf = builder.indexOf(name)
                    if (indexOf >= 0) {
                        val end = indexOf + name.length
                        var offset = 0
                        if (RtlUtils.isRtl()) {
                            // Inserting before the name shifts it right by one. For a name at 5
                            // with length 4 (end 9), the name now sits at 6 to 10, the closing
                            // mark goes in at 10 and the span covers 6 to 10.
                            builder.insert(indexOf, "\u2067")
                            builder.insert(end + 1, "\u2069")
                            offset = 1
                        }
                        builder.setSpan(span, indexOf + offset, end + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                }
            }
            findViewById<CollapseLayout>(R.id.tvPostContent).setText(builder)
        }
    }
    fun setClick(click: () -> Unit){
        findViewById<CollapseLayout>(R.id.tvPostContent).setTextClick(click)
    }

}
