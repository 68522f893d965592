/*
 * Renders a member's impression tags as coloured chips in the flow layout of layout_user_tag, with
 * an add/more button and an empty placeholder beside them. setTags stores the member, clears the
 * flow layout and refills it. The flow layout's count callback then decides, for other users'
 * profiles, whether the button appears as "more", based on whether every impression fit. needMore,
 * set through setNeed, is read both while filling and in that callback. Every chip, the button and
 * the placeholder share onClick. On the user's own profile it opens the tag editor; for anyone
 * else it opens UserMoreTagSheet.
 */
package com.global.live.ui.user.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.user.sheet.UserMoreTagSheet
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.FlowLayout
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView

/**
 * @Description: 用户tag
 */
class UserTagLayoutView : FrameLayout,View.OnClickListener {

    /**
     * Set by setTags; the count callback and onClick read its id to tell the own profile from
     * someone else's.
     */
    var memberJson : MemberJson?= null
    var maxShowCount = Int.MAX_VALUE

    /**
     * Invoked only when the tag editor returns code 1, so the owner can reload the member and call
     * setTags again.
     */
    var changerListenr : (()->Unit)?=null

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context,attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int) : super(context,attrs,defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.layout_user_tag, this)
        findViewById<RtlImageView>(R.id.iv_add_tag).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.fll_emply).setOnClickListener(this)
        // Receives the number of chips the flow layout actually placed; zero or less is ignored.
        findViewById<FlowLayout>(R.id.fl_add_tag).setCountChangeListener {
            if(it<=0)return@setCountChangeListener
            // Other users: show the "more" button when not all tags fit into the layout
            if(!AccountManager.getInstance().isSelf(memberJson?.id)){
                // Compares all impressions with the chips placed: 10 impressions with 6 placed
                // shows the more icon, while 5 impressions with all 5 placed hides the button.
                if((memberJson?.impressions?.size ?: 0)>findViewById<FlowLayout>(R.id.fl_add_tag).count && needMore){
                    findViewById<RtlImageView>(R.id.iv_add_tag).visibility = View.VISIBLE
                    findViewById<RtlImageView>(R.id.iv_add_tag).setImageResource(R.drawable.ic_user_add_tag_more)
                }else{
                    findViewById<RtlImageView>(R.id.iv_add_tag).visibility = View.GONE
                }
            }
        }
    }
    var needMore = true
    /**
     * Passing false hides the button and placeholder at once; passing true re-shows nothing,
     * leaving that to the next setTags or count callback.
     */
    fun setNeed(need: Boolean){
        needMore = need
        if(!needMore){
            findViewById<RtlImageView>(R.id.iv_add_tag).visibility = View.GONE
            findViewById<FilletLinearLayout>(R.id.fll_emply).visibility = View.GONE
        }

    }
    /**
     * maxCount limits the chips added; the default Int.MAX_VALUE leaves only the fixed cap of
     * eight.
     */
    fun setTags(memberJson: MemberJson?, maxCount : Int = Int.MAX_VALUE){
        this.maxShowCount = maxCount
        this.memberJson = memberJson
        findViewById<FlowLayout>(R.id.fl_add_tag).removeAllViews()
        // An empty list and a null list end the same way: the own profile shows the placeholder,
        // and any other profile hides the whole view.
        memberJson?.impressions?.let { tags ->
            if(tags.isNullOrEmpty()){
                if(AccountManager.getInstance().isSelf(memberJson.id)){
                    visibility = View.VISIBLE
                    findViewById<FilletLinearLayout>(R.id.fll_emply).visibility = View.VISIBLE
                }else
                    visibility = View.GONE
                return
            }
            visibility = View.VISIBLE
            if(needMore) findViewById<RtlImageView>(R.id.iv_add_tag).visibility = View.VISIBLE
            // Only the own profile gets the add icon here; for others the count callback switches
            // in the more icon or hides the button.
            if(AccountManager.getInstance().isSelf(memberJson.id)){
                findViewById<RtlImageView>(R.id.iv_add_tag).setImageResource(R.drawable.ic_user_add_tag)
            }
            findViewById<FilletLinearLayout>(R.id.fll_emply).visibility = View.GONE
            for((index,tag) in tags.withIndex()){
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_user_add_tag,null)
                val tvTag = itemView.findViewById<FilletTextView>(R.id.tv_add_tag)
                // Colours cycle by index modulo the size of tagTextBgColcor; the text colour uses
                // that same modulo, so tagTextTColcor needs at least as many entries.
                tvTag.getFilletViewModel().setFillColor(OpenPerfectUserUtils.tagTextBgColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size])
                tvTag.setTextColor(OpenPerfectUserUtils.tagTextTColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size])
                tvTag.setText(tag.words ?: "")
                tvTag.setOnClickListener(this)
                findViewById<FlowLayout>(R.id.fl_add_tag).addView(itemView)
                // Stops after index 7 (eight chips) or after maxCount chips, whichever comes
                // first: maxCount 3 adds indices 0 to 2, while maxCount 0 never matches -1 and so
                // still allows eight.
                if(index ==7 || (maxCount!=Int.MAX_VALUE && index==maxCount-1))break
            }
        } ?: run {
            if(AccountManager.getInstance().isSelf(memberJson?.id)){
                visibility = View.VISIBLE
                findViewById<FilletLinearLayout>(R.id.fll_emply).visibility = View.VISIBLE
            }
            else
                visibility = View.GONE
        }

    }

    override fun onClick(v: View) {
        if(FastClickUtils.isFastClick()){
            if(AccountManager.getInstance().isSelf(memberJson?.id)){
                val map = HashMap<String, Any>()
                map["action"] = 8
                map["reason"] = "label"
                context.liveEvent("show", "guide_info_popup", map)
                // context is cast to Activity, so this view has to be inflated with an Activity
                // context.
                OpenPerfectUserUtils.openTag(context as Activity, onReturn = {code:Int, msg:String? ->
                    if(code == 1){
                        changerListenr?.invoke()
                    }
                })
            }else{
                UserMoreTagSheet(context as Activity,memberJson).showOption()
            }

        }
    }
}
