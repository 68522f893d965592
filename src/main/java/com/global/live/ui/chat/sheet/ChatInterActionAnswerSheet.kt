/*
 * Bottom sheet that shows one question from data, takes a typed answer of at most MAX_COUNT units
 * (as counted by StringUtil.length on trimmed text) and sends it through sayHelper. Construction
 * sets up the change-question button, the first question, the click handlers and the text watcher,
 * and starts the soft-input monitoring that onDetachedFromWindow stops. The text watcher sets
 * canSayMes, which gates the answer button. curIndex is shared by the displayed question, the
 * rotation's end callback, every analytics event and the outgoing payload. A send is accepted
 * once, then posted after ANSWER_DELAY_TIME, and is followed by dismiss.
 */
package com.global.live.ui.chat.sheet

import android.app.Activity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.getToJSONString
import com.global.base.ext.glideLoad
import com.global.base.utils.ColorUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.json.GameItemQuestionJson
import com.global.live.ui.chat.ChatActivity
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLinearLayout
import com.solvevio.util.AndroidPlatformUtil
import org.json.JSONObject

class ChatInterActionAnswerSheet(
    val activity: Activity,
    val kind: Int,
    var data: ArrayList<GameItemQuestionJson>? = null,
    var mChatId: Long? = null,
    var fromId: Long? = AccountManager.getInstance().id,
    var toId: Long? = null,
    var sayHelper: ((String, Int) -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener,
    SoftInputMonitor.Listener {
    /**
     * Set true on the first accepted answer tap and never reset, so further taps during the delay
     * cannot send a second answer.
     */
    var isClick = false

    companion object {
        const val MAX_COUNT = 50
        /**
         * Milliseconds between the answer tap and sending the 1040 payload; for kind 1 the 1041
         * message is sent immediately, so it always goes out first.
         */
        private const val ANSWER_DELAY_TIME: Long = 500
    }

    /**
     * True only while the trimmed answer is non-empty; change it through setcanSayMes so the
     * button styling stays in step.
     */
    var canSayMes = false

    /**
     * Built only when kind is 1; for any other kind it stays null.
     */
    var animHide: RotateAnimation? = null

    /**
     * setData reads curIndex before its initializer further down runs, which still works because
     * an Int field starts at 0.
     */
    init {
        setCancelable(false)
        SoftInputMonitor.from(activity).startMonitor(this)
        setChangeButton()
        setData()
        setClick()
        setTextChange()
        // The counter text must be set before setCntColorSpan, which colours a prefix of whatever
        // tv_cnt currently shows.
        findViewById<TextView>(R.id.tv_cnt).text = "0/$MAX_COUNT"
        setCntColorSpan("0")
        setcanSayMes(false)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_chat_interaction_answer
    }

    private fun setTextChange() {
        findViewById<RtlEditText>(R.id.et_answer).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Recomputes the counter on every edit; deleting from the Editable inside this
            // callback fires the watcher again, which recounts the shortened text.
            override fun afterTextChanged(s: Editable?) {
                // Trims characters <= ' ' from both ends
                val charSequence: CharSequence = s.toString()
                // Two-pointer trim: st moves forward until the first visible char, then length
                // moves back from the end; for "  ab " this gives st=2, length=3 and the result
                // "ab".
                var length = charSequence.length - 1
                var st = 0
                var startFilled = false
                // Empty input gives length -1 and skips the loop; all-blank input such as "   "
                // pushes st to 3, past length 2, so subSequence(3, 3) is empty and the else branch
                // runs.
                while (st <= length) {
                    val char = charSequence[if (!startFilled) st else length]
                    val isTrimChar = char <= '\u0020'
                    if (!startFilled) {
                        if (!isTrimChar) {
                            startFilled = true
                        } else {
                            st++
                        }
                    } else {
                        if (!isTrimChar) {
                            break
                        }
                        length--
                    }
                }
                val str = charSequence.subSequence(st, length + 1).toString()
                if (str.isNotEmpty()) {
                    s?.let {
                        findViewById<TextView>(R.id.tv_cnt).text =
                            StringUtil.length(str).toString() + "/$MAX_COUNT"
                    }
                    var cnt = StringUtil.length(str)
                    if (cnt > MAX_COUNT) {
                        // Removes one char at a time from the raw end until the trimmed count
                        // fits; for 52 visible letters it deletes two, leaving cnt 50.
                        var index = s.toString().length
                        while (cnt > MAX_COUNT) {
                            s?.delete(index - 1, index)
                            val mstr = s.toString()
                            val str1 =
                                mstr.trim { it <= ' ' }
                            cnt = StringUtil.length(str1)
                            index--
                        }
                        val indexStr = index.toString()
                        setCntColorSpan(indexStr)
                        setcanSayMes(true)
                    } else {
                        val cntStr = cnt.toString()
                        setCntColorSpan(cntStr)
                        setcanSayMes(true)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_cnt).text = "0/$MAX_COUNT"
                    setCntColorSpan("0")
                    setcanSayMes(false)
                }
            }
        })
    }

    /**
     * Colours the first cnt.length characters of tv_cnt with CT_1, i.e. the number before the
     * slash; for "12/50" with cnt "12" the span covers positions 0 to 2.
     */
    private fun setCntColorSpan(cnt: String) {
        val ssb =
            SpannableString(findViewById<TextView>(R.id.tv_cnt).text)
        val spannable =
            ForegroundColorSpan(resources.getColor(R.color.CT_1))
        var spos = 0
        var epos = spos + cnt.length
        ssb.setSpan(spannable, spos, epos, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        findViewById<TextView>(R.id.tv_cnt).text = ssb
    }

    private fun setClick() {
        findViewById<FilletLabelTextView>(R.id.tv_answer_the_question).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    private fun setData() {
        // The elvis binds tighter than the comparison, so a null data is treated as size 0 and
        // nothing is shown.
        if (data?.size ?: 0 > 0) {
            findViewById<TextView>(R.id.tv_question).text = data!![curIndex].question

        }
    }

    /**
     * Index into data of the question on screen; advanced only by the rotation's end callback and
     * wrapped back to 0.
     */
    var curIndex = 0
    private fun setChangeButton() {
        // Kind 2 hides the change button and kind 1 shows it with a rotation; any other kind
        // leaves the layout's own visibility.
        when (kind) {
            2 -> {
                findViewById<FilletLinearLayout>(R.id.ll_change).visibility = View.GONE
            }
            1 -> {
                findViewById<FilletLinearLayout>(R.id.ll_change).visibility = View.VISIBLE
                findViewById<FilletLinearLayout>(R.id.ll_change).setOnClickListener(this)
                //消失动画
                animHide = RotateAnimation(
                    0f, 360f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 500
                }
                animHide?.fillAfter = true
                //消失动画监听

                animHide?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        // The question switches only when the spin ends; with 3 questions,
                        // curIndex 2 becomes 3, which is not below 3, so it wraps to 0. With null
                        // or empty data it also resets to 0 and the text becomes null.
                        curIndex++
                        if (curIndex < (data?.size
                                ?: 0)
                        ) {
                            findViewById<TextView>(R.id.tv_question).text =
                                data!![curIndex].question
                        } else {
                            curIndex = 0
                            findViewById<TextView>(R.id.tv_question).text =
                                data?.getOrNull(curIndex)?.question

                        }

                        val map = hashMapOf<String, Any?>()
                        map["action_name"] = "choose_another_topic"
                        map["from_mid"] = fromId
                        map["to_mid"] = toId
                        map["type"] = 0
                        // The event reports the id of the newly shown question, not the one that
                        // was replaced.
                        map["topic_id"] = data?.getOrNull(curIndex)?.id

                        liveEvent(
                            context,
                            "click",
                            "exchange_answer_action",
                            map
                        )
                    }

                })
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted so the keyboard request runs after the sheet is attached and laid out.
        post(Runnable {
            AndroidPlatformUtil.showSoftInput(findViewById<RtlEditText>(R.id.et_answer), context)
        })
        // The background image gets 14 dp rounding on its top two corners only.
        findViewById<ImageView>(R.id.iv_bg).glideLoad(
            R.drawable.ic_interaction_answer,
            UIUtils.dpToPxF(14f), UIUtils.dpToPxF(14f), 0f, 0f
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the startMonitor in init, so the activity-level monitor stops calling this
        // sheet once it is gone.
        SoftInputMonitor.from(mActivity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(mActivity)

    }

    override fun onClick(v: View?) {

        when (v) {
            findViewById<FilletLinearLayout>(R.id.ll_change) -> {
                // Only starts the spin; the question changes in onAnimationEnd.
                findViewById<ImageView>(R.id.iv_change_question).startAnimation(animHide)
            }
            findViewById<FilletLabelTextView>(R.id.tv_answer_the_question) -> {
                if (isClick) return
                if (!canSayMes) return
                isClick = true
                val map = hashMapOf<String, Any?>()
                map["action_name"] = "send_exchange_topic"
                map["from_mid"] = fromId
                map["to_mid"] = toId
                // type is 0 when fromId is the signed-in account, otherwise 1.
                if (AccountManager.getInstance().isSelf(fromId)) {
                    map["type"] = 0
                } else {
                    map["type"] = 1
                }
                map["topic_id"] = data?.getOrNull(curIndex)?.id
                liveEvent(
                    context, "click",
                    "exchange_answer_action", map
                )

                // For kind 1, and only when hosted in ChatActivity, a 1041 message with the
                // localized msg and tips goes out before the delayed answer.
                if (kind == 1) {
                    val json = JSONObject()
                    if (context is ChatActivity) {
                        json.put("msg", resources.getString(R.string.Hiya_qa_message))
                        json.put("tips", resources.getString(R.string.Hiya_qa_message_remark))
                        sayHelper?.invoke(json.getToJSONString(), 1041)
                    }
                }
                // Question and answer are read when the delay ends, so they reflect curIndex and
                // the field text at that moment; the answer is trimmed with the same <= ' ' rule
                // as the counter.
                postDelayed({
                    val objJson = JSONObject()
                    // A missing question becomes the literal string "null", because toString on a
                    // null value returns that.
                    objJson.put("question", data?.getOrNull(curIndex)?.question.toString())
                    objJson.put(
                        "answer",
                        findViewById<RtlEditText>(R.id.et_answer).text?.toString()?.trim { it <= ' ' }
                            .toString()
                    )

                    // kind 1 sends lock true; any other kind sends lock false plus the id of the
                    // question message in mChatId.
                    if (kind == 1)
                        objJson.put("lock", true)
                    else {
                        objJson.put("lock", false)
                        objJson.put("question_msg_id", mChatId)
                    }

                    objJson.put("kind", kind)
                    objJson.put("question_id", data?.getOrNull(curIndex)?.id)


                    sayHelper?.invoke(objJson.getToJSONString(), 1040)

                    // Sending ends with dismiss, whose override also hides the keyboard.
                    dismiss()
                }, ANSWER_DELAY_TIME)

            }
            findViewById<ImageView>(R.id.iv_close) -> {

                val map = hashMapOf<String, Any?>()
                map["action_name"] = "close_exchange_topic"
                map["from_mid"] = fromId
                map["to_mid"] = toId
                // The close event always sends type 0, whichever side fromId is.
                map["type"] = 0
                map["topic_id"] = data?.getOrNull(curIndex)?.id
                liveEvent(
                    context, "click",
                    "exchange_answer_action", map
                )
                dismiss()
            }
        }
    }

    /**
     * Records the flag and switches the answer button between two text colours and two gradient
     * pairs.
     */
    private fun setcanSayMes(canSayMesIt: Boolean) {
        canSayMes = canSayMesIt
        if (canSayMes) {
            findViewById<FilletLabelTextView>(R.id.tv_answer_the_question).setTextColor(
                resources.getColor(R.color.live_white)
            )
            findViewById<FilletLabelTextView>(R.id.tv_answer_the_question).filletViewModel.setColors(
                intArrayOf(ColorUtils.parseColor("#805FE3"), ColorUtils.parseColor("#3189FC"))
            )
        } else {
            findViewById<FilletLabelTextView>(R.id.tv_answer_the_question).setTextColor(
                resources.getColor(R.color.live_white_50)
            )
            findViewById<FilletLabelTextView>(R.id.tv_answer_the_question).filletViewModel.setColors(
                intArrayOf(ColorUtils.parseColor("#80805FE3"), ColorUtils.parseColor("#803189FC"))
            )
        }
    }

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
        // Runs on every dismiss path, closing and sending alike, so the keyboard never outlives
        // the sheet.
        AndroidPlatformUtil.hideSoftInput(context as Activity)
    }

    /**
     * Last keyboard visibility reported, so the layout only changes on a transition.
     */
    var visible = false

    var softInputHeight = 0

    /**
     *
     * @param visible 是否显示
     * @param softInputHeight 输入法高度
     * @param statusBarHeight 状态栏高度
     */
    override fun onSoftInputVisibilityChanged(
        visible: Boolean,
        softInputHeight: Int,
        statusBarHeight: Int
    ) {
        // Changes are handled only when visibility flips, so a height change while the keyboard
        // stays open is ignored; showing at 800 px sets view_bottom to 800, and hiding sets it
        // back to 0.
        if (this.visible != visible) {
            if (visible) {
                if (this.softInputHeight != softInputHeight) {
                    this.softInputHeight = softInputHeight
                    // view_bottom takes the keyboard height so the input sits above the keyboard.
                    findViewById<View>(R.id.view_bottom).layoutParams.height = softInputHeight
                    findViewById<View>(R.id.view_bottom).requestLayout()
                }
            } else {
                this.softInputHeight = 0
                findViewById<View>(R.id.view_bottom).layoutParams.height = 0
                findViewById<View>(R.id.view_bottom).requestLayout()
            }
            this.visible = visible
        }
    }
}
