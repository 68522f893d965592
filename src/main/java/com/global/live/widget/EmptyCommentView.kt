/*
 * Shows one of three overlay states in place of content: a loading spinner, an empty message with
 * an icon, or an error message with a refresh button. Each show method makes the whole view
 * visible and toggles the three child groups, while hideEmpty only hides the outer view. The
 * public state field mirrors the last call: 0 hidden, 1 loading, 2 empty, 3 error. The companion's
 * setView adds a full-size instance to an existing view's parent, starting hidden.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.global.base.ext.setTextColorRes
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.widget.fillet.FilletTextView

class EmptyCommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Written only by the show and hide methods. Callers read it to know which overlay is on
     * screen.
     */
    var state: Int = 0
    private var onRefreshClick: (() -> Unit)? = null

    fun setOnRefreshClick(onRefreshClick: (() -> Unit)?) {
        this.onRefreshClick = onRefreshClick
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_empty_comment, this, true)
        findViewById<FilletTextView>(R.id.tv_refresh).setOnClickListener((this))
    }


    /**
     * Leaves the previous empty or error texts in place. They are only hidden here.
     */
    fun showLoading(){
        visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = GONE
        findViewById<LinearLayout>(R.id.ll_error).visibility = GONE
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = VISIBLE
        state = 1
    }
    /**
     * Both the message and the icon are reset on every call, so defaults replace any earlier
     * custom values.
     */
    fun showEmpty(tip: String = context.getString(R.string.empty), @DrawableRes resId:Int =R.drawable.ic_empty_no_data){
        visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_error).visibility = GONE
        findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = GONE
        findViewById<TextView>(R.id.tv_text).text = tip
        state = 2
    }
    fun showError(tip: String = context.getString(R.string.Network_request_failed)){
        visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_empty).visibility = GONE
        findViewById<LinearLayout>(R.id.ll_error).visibility = VISIBLE
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = GONE
        findViewById<TextView>(R.id.tv_error).text = tip
        state = 3
    }
    /**
     * Child visibilities are kept as they were, so a later show call must set them again, which
     * each show method does.
     */
    fun hideEmpty(){
        visibility = GONE
        state = 0
    }

    /**
     * The refresh callback runs only when FastClickUtils.isFastClick() returns true. With no
     * callback set, the tap is ignored.
     */
    override fun onClick(view: View?) {
        if(FastClickUtils.isFastClick()) {
            if (view == findViewById<FilletTextView>(R.id.tv_refresh)) {
                onRefreshClick?.invoke()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * A true argument sets the CT_4 text colour on an opaque white background, and false sets the
     * CB colour on a transparent one. Both branches recolour all three texts.
     */
    fun setLightStatusBar(dark:Boolean){
        if(dark){
            findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CT_4)
            findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CT_4)
            findViewById<FilletTextView>(R.id.tv_refresh).setTextColorRes(R.color.CT_4)
            setBackgroundColor(0xFFFFFFFF.toInt())
        }else{
            findViewById<TextView>(R.id.tv_text).setTextColorRes(R.color.CB)
            findViewById<TextView>(R.id.tv_error).setTextColorRes(R.color.CB)
            findViewById<FilletTextView>(R.id.tv_refresh).setTextColorRes(R.color.CB)
            setBackgroundColor(Color.TRANSPARENT)
        }
    }
    companion object{
        fun getView(context: Context): EmptyCommentView {
            val view =   EmptyCommentView(context)
            // MATCH_PARENT in both directions, so the overlay can cover its parent once added.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view
        }
        /**
         * The given view must already be attached to a ViewGroup parent, or the cast fails. The
         * overlay is appended as that parent's last child.
         */
        fun setView(view:View):EmptyCommentView{
            val parent= view.parent as ViewGroup
            val emptyView = getView(view.context)
            parent.addView(emptyView)
            emptyView.hideEmpty()
            return emptyView
        }
    }
}
