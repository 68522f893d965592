/*
 * Shows a member's mood as an image plus a bold name, and hides the whole view when there is no
 * mood.
 */
package com.global.live.ui.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.account.MoodDataJson
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView

class FeelingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_feeling, this)
    }

    fun setData(feeling: MoodDataJson?){
        if (feeling == null){

            // Uses GONE rather than INVISIBLE, so the layout frees the space as well as hiding the
            // content.
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        findViewById<WebImageView>(R.id.wiv_feeling_status).setImageURI(feeling.pic)
        // A null name clears any text left from an earlier call.
        findViewById<FakeBoldTextView>(R.id.tv_feeling_status).text = feeling.name ?: ""
    }
}
