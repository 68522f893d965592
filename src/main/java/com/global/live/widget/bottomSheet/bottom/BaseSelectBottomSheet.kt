/*
 * Base for bottom sheets that list options, where each option view carries an Int tag and an
 * optional JSONObject under R.id.sheet_extra. onClick reads both and offers them first to
 * mSelectListener, which may keep the sheet open. Otherwise it dismisses with animation and
 * reports the choice to mClickListener only after the slide-out ends. OptionItem describes one
 * option for subclasses to render.
 */
package com.global.live.widget.bottomSheet.bottom

import android.app.Activity
import android.view.View
import android.view.animation.Animation

import com.global.base.R

import org.json.JSONObject

abstract class BaseSelectBottomSheet(
    activity: Activity,
    l: OnSheetItemClickListener?
) : BaseBottomSheet(activity), View.OnClickListener {
    var mClickListener: OnSheetItemClickListener? = null
    var mSelectListener: OnSelectClickListener? = null

    init {
        mActivity = activity
        mClickListener = l
    }

    override fun onClick(v: View) {
        // A view with no tag reports 0, and a tag that is not an Int throws ClassCastException.
        val tag = if (v.tag != null) v.tag as Int else 0
        var extra: Any? = null
        if (v.getTag(R.id.sheet_extra) != null) {
            extra = v.getTag(R.id.sheet_extra)
        }
        // a select listener returning true consumes the click and keeps the sheet open
        if (mSelectListener != null && mSelectListener!!.onSelectClicked(tag, extra as JSONObject?)) {
            return
        }
        // If an animated dismiss is already running, this dismiss returns early and the end
        // callback never fires, so the click is not reported.
        dismiss(true, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Reads the tag and extra captured above, so the values are those of the clicked
                // view at click time.
                mClickListener?.onSheetItemClicked(tag, extra as JSONObject?)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }


    interface OnSelectClickListener {
        fun onSelectClicked(tag: Int, extra: JSONObject?): Boolean
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface OnSheetItemClickListener {
        fun onSheetItemClicked(tag: Int, extra: JSONObject?)
    }

    /**
     * One option row, where the img argument of the constructors is stored in color, and
     * constructors without it leave color at 0.
     */
    class OptionItem {

        @JvmField
        var itemTxt: String?
        @JvmField
        var tag: Int?
        @JvmField
        var color: Int? = 0
        @JvmField
        var isSeletch: Boolean? = null
        var tipText: String? = null
        @JvmField
        var extra: JSONObject? = null

        /**
         * Stores img in color, and SelectBottomSheet applies that value as the text color when it
         * is not 0.
         */
        constructor(txt: String?, tag: Int?, img: Int?) {
            itemTxt = txt
            this.tag = tag
            this.color = img
        }

        constructor(txt: String?, tag: Int?, img: Int?, extra: JSONObject?) {
            itemTxt = txt
            this.tag = tag
            this.color = img
            this.extra = extra
        }

        constructor(txt: String?, tag: Int?, extra: JSONObject?) {
            itemTxt = txt
            this.tag = tag
            this.extra = extra
        }

        constructor(txt: String?, tag: Int?, isSeletch: Boolean?) {
            itemTxt = txt
            this.tag = tag
            this.isSeletch = isSeletch
        }

        constructor(txt: String?, tag: Int?) {
            itemTxt = txt
            this.tag = tag
        }

        constructor(txt: String?, tag: Int?, isSeletch: Boolean?, extra: JSONObject?) {
            itemTxt = txt
            this.tag = tag
            this.isSeletch = isSeletch
            this.extra = extra
        }

    }
}
