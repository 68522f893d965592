/*
 * Binds an operational message card: an image sized to the screen width, an optional title and
 * body, an action label and a tap that opens a link. Every value comes from the JSON content. The
 * row click opens the link through SchemeUtils and logs a click event that carries the same link.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.ext.isNNNEmpty
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatOpHolder : ChatViewHolder {
    val wiv_image: WebImageView = view.findViewById(R.id.wiv_image)
    val tv_title: TextView = view.findViewById(R.id.tv_title)
    val tv_text: TextView = view.findViewById(R.id.tv_text)
    val tv_go: TextView = view.findViewById(R.id.tv_go)
    val iv_arrow: ImageView = view.findViewById(R.id.iv_arrow)
    val avatar_view: AvatarView = view.findViewById<AvatarView>(R.id.avatar_view)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        // In right-to-left layouts the arrow is mirrored horizontally by a 180 degree Y rotation.
        if (RtlUtils.isRtl()) {
            iv_arrow.rotationY = 180f
        }
        avatar_view.setAvatar(item)
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val imageJson =
                JSON.parseObject(content.optJSONObject("img").toString(), ImageJson::class.java)
            // After the failure placeholder is set, the height keeps the image's aspect ratio
            // across the screen width minus 60dp. For example, with w 600, h 300, a 1080px screen
            // and 60dp equal to 180px, the height is 300/600 × 900 = 450px.
            wiv_image.hierarchy.setFailureImage(view.resources.getDrawable(R.drawable.chat_image_load_failed))
            (wiv_image.layoutParams as LinearLayout.LayoutParams).height =
                (imageJson.h.toFloat() / imageJson.w * (UIUtils.getScreenWidth() - UIUtils.dpToPx(
                    60f
                ))).toInt()
            wiv_image.setImageURI(imageJson.url)
            val title = content.optString("title")
            // Title and message are each shown only when isNNNEmpty passes and are otherwise set
            // GONE, so a recycled row never shows a previous item's text.
            if (title.isNNNEmpty()) {
                tv_title.text = title
                tv_title.visibility = View.VISIBLE
            } else {
                tv_title.visibility = View.GONE
            }
            val msg = content.optString("msg")
            if (msg.isNNNEmpty()) {
                tv_text.text = msg
                tv_text.visibility = View.VISIBLE
            } else {
                tv_text.visibility = View.GONE
            }
            tv_go.text = content.optString("operation")
            // The link is read when the row is tapped rather than at bind time, and the same
            // string is both opened and sent as the event's link parameter.
            view.setOnClickListener {
                val link = content.optString("link")
                SchemeUtils.openActivityByUrl(view.context, link)
                liveEvent("click","op_message",
                    hashMapOf<String,String>("link" to link)
                )
            }
        }
    }
}
