/*
 * Provides the chat input bar for a live room: an edit text with an animated send button, a photo
 * button, a paged emoji panel, and @-mentions in group chats. Typed text animates the send button;
 * in a group, typing "@" opens a member picker, and addAtMember places mention spans at the front
 * of the text. send strips that mention prefix and hands the content and member ids to listener.
 * Keyboard visibility callbacks switch the bottom panel and store the keyboard height, so the
 * emoji panel takes the same space. EventBus is registered in init for emoji clicks, so destroy
 * must be called to unregister.
 */
package com.global.live.ui.live.widget

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.EmojiTabJson
import com.global.base.json.live.WeatherglassJson
import com.global.base.utils.AtEditTextHelper
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.group.activity.AddMemberActivity
import com.global.live.ui.live.adapter.QuickMessageAdapter
import com.global.live.ui.live.event.ClickEmojiEvent
import com.global.live.ui.live.view.LiveEmojiPanelView
import com.global.live.utils.RtlUtils
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.WebImageView
import com.solvevio.util.AndroidPlatformUtil

import kotlinx.android.synthetic.main.view_chat_input_sheet.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listens for keyboard visibility through SoftInputMonitor.Listener and for cursor moves through
 * RtlEditText.OnSelectionChangeListener, which keeps the cursor out of the mention prefix.
 */
class InputChatSheetView constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SoftInputMonitor.Listener, RtlEditText.OnSelectionChangeListener {

    var listener: OnActionListener? = null
    /**
     * The setter swaps the photo icon between the unlocked drawable at 44dp and the locked
     * drawable at 46dp; null takes the locked branch. The photo click handler reads null as not
     * loaded and calls refreshWeatherglass instead.
     */
    var weatherglassJson: WeatherglassJson? = null
        set(value) {
            field = value
            var params = iv_photo_sheet.layoutParams
            if (weatherglassJson?.send_img == true) {
                iv_photo_sheet.setImageResource(R.drawable.ic_chat_photo)
                params.width = UIUtils.dpToPx(44F)
                params.height = UIUtils.dpToPx(44F)
            } else {
                iv_photo_sheet.setImageResource(R.drawable.ic_chat_photo_lock)
                params.width = UIUtils.dpToPx(46F)
                params.height = UIUtils.dpToPx(46F)
            }
            iv_photo_sheet.layoutParams = params
        }
    /**
     * When true, a photo click skips the lock check and goes straight to onPhoto.
     */
    var isGroup = false
    var refreshWeatherglass: (() -> Unit)? = null
    /**
     * Holds whether the text was empty before the last edit, so the send animation plays only on
     * the change from empty to non-empty.
     */
    var isTextEmpty = true
    /**
     * Non-null turns on the "@" and mention tracking in onTextChanged.
     */
    var groupEnterJson: ChatGroupEnterJson? = null
    var to_memberId: Long? = 0
    val roomLiveApi = RoomLiveApi()
    /**
     * Parallel to atSpannables in insertion order: the span at index i is the text placed at the
     * front of the input for the member at index i. Both lists must change together, as
     * onTextChanged and clearEtInput do.
     */
    var atMembers = ArrayList<MemberJson>()
    var atSpannables = ArrayList<Spannable>()
    /**
     * When false, both the send button and a touch on the edit text show a toast and do nothing
     * else.
     */
    var isCanChat = true
    var inviteChatGroupClick: (() -> Unit)? = null
    var toUserId: Long? = 0
    val editTextHelper = AtEditTextHelper()

    var emojiList: ArrayList<EmojiTabJson>? = null
    var quickMessageAdapter: QuickMessageAdapter? = null
    var pageCount = 0
    var onSendGiftSuccess: LiveGiftSheet.OnSendGiftSuccess? = null
    var refreshLayout: BaseSmartRefreshLoadLayout? = null
    /**
     * Used as the bottom panel height so the emoji panel fills the space the keyboard used; loaded
     * from preferences in init.
     */
    var softInputHeight: Int = 0
    /**
     * Set after the first visible-keyboard event saves its height; addAtMember also checks it
     * before reopening the keyboard.
     */
    var isSetSoftHeight = false
    /**
     * Emoji click events are inserted only between onResume and onPause.
     */
    var isResume = false
    var isVoice = false

    init {
        // Inflation must come first, because every synthetic view reference below needs the
        // inflated layout.
        inflate(context, R.layout.view_chat_input_sheet, this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Progress 0 shows the send icon in its start state; the TextWatcher plays it when text
        // appears.
        iv_send_sheet.setProgress(0.0)
        iv_send_sheet.setOnClickListener {
            if (!isCanChat) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Follow_each_other_to_talk))
                return@setOnClickListener
            }
            send()
        }
        if (RtlUtils.isRtl()) {
            iv_send_sheet.rotationY = 180f
        }
        editTextHelper.atColor = ContextCompat.getColor(context, R.color.CT_1)
        emoji_pager_sheet.adapter = EmojiPanelAdapter()
        initEmoji()

        // Simulates a delete key press and release, so the edit text deletes one step as a
        // keyboard would.
        iv_delete_sheet.setOnClickListener {
            var event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            var upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
            etInput_sheet.onKeyDown(KeyEvent.KEYCODE_DEL, event)
            etInput_sheet.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent)
        }

        iv_photo_sheet.setOnClickListener {
            val isGroup = this.isGroup
            if (isGroup) {
                hide()
                this.listener?.onPhoto()
                return@setOnClickListener
            }
            // Without the lock data the click only asks for a refresh; no analytics event is sent
            // and the picker does not open.
            if (weatherglassJson == null) {
                refreshWeatherglass?.invoke()
                return@setOnClickListener
            }
            val map = HashMap<String, Any>()
            if (weatherglassJson?.send_img == true) {
                map["status"] = "unlock"
            } else {
                map["status"] = "lock"
            }
            liveEvent(context, "click", "send_picture_chat", map)
            if (weatherglassJson?.send_img == true) {
                hide()
                this.listener?.onPhoto()
            } else {
                ToastUtil.showLENGTH_SHORT(weatherglassJson?.img_toast)
            }
        }

        // Toggles between the emoji panel and the keyboard; closing the panel restores the emoji
        // icon and opens the keyboard.
        iv_emoji_sheet.setOnClickListener {
            if (isEmoji) {
                lockContentViewHeight()
                bottom_view_sheet.visibility = View.GONE
                AndroidPlatformUtil.showSoftInput(etInput_sheet, context)
                iv_emoji_sheet.setImageResource(R.drawable.ic_session_emoji)
                isEmoji = false
                unlockContentViewHeight()
            } else {
                showEmoji()
            }

        }

        etInput_sheet.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val isEmpty = s?.toString()?.isEmpty() == true
                if (isEmpty) {
                    iv_send_sheet.setProgress(0.0)
                    isTextEmpty = true
                } else {
                    // Plays the send animation only on the first character after empty text, not
                    // on every edit.
                    if (isTextEmpty) {
                        iv_send_sheet.play()
                    }
                    isTextEmpty = false
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var groupEnterJson = this@InputChatSheetView.groupEnterJson
                if (groupEnterJson != null) {
                    try {
                        // count == 1 means one character was inserted at start; typing "@" at
                        // position 5 gives substring(5, 6) == "@".
                        if (count == 1) {
                            var inputAt = s?.toString()?.substring(start, start + 1)
                            // 输入@时打开选人页，并删掉这个@
                            if (inputAt == "@") {
                                AddMemberActivity.open(
                                    context,
                                    groupEnterJson.group_info?.group_id,
                                    groupEnterJson.family_info,
                                    groupEnterJson.group_info,
                                    2,
                                    groupEnterJson.family_info?.family_id
                                )
                                // Removes the just-typed "@" with a simulated delete key, so the
                                // mention comes only from the picker.
                                var event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                                var upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
                                etInput_sheet.onKeyDown(KeyEvent.KEYCODE_DEL, event)
                                etInput_sheet.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent)
                                // Returning here skips the mention-prefix check for this edit.
                                return
                            }
                        }
                        // Drops mentions from the end until the text starts with the rebuilt
                        // prefix. With members A and B, the text "@A @ hi" does not start with "@A
                        // @B ", so B is removed; "@A " then matches and the loop stops. An empty
                        // list ends the loop.
                        while (atMembers.isNotEmpty()) {
                            var regex = ""
                            for (member in atMembers) {
                                regex = regex + "@" + member.name + " "
                            }
                            // If the text no longer starts with the full mention prefix, the last
                            // mention is taken as deleted. Members and spans are dropped from the
                            // end until the text starts with the remaining prefix.
                            var isDel = s?.toString()?.startsWith(regex) == false

                            if (isDel) {
                                atMembers.removeAt(atMembers.size - 1)
                                atSpannables.removeAt(atSpannables.size - 1)
                            } else break
                        }
                    } catch (e: Exception) {

                    }

                }
            }

        })
        // Returning false lets the edit text still handle the touch (focus, cursor, keyboard);
        // only the blocked ACTION_DOWN is consumed.
        etInput_sheet.setOnTouchListener { v, event ->
            if (!isCanChat && event.action == MotionEvent.ACTION_DOWN) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Follow_each_other_to_talk))
                return@setOnTouchListener true
            }
            if (event.action == MotionEvent.ACTION_UP) {
                if (isEmoji) {
                    lockContentViewHeight()
                    hideEmoji()
                    unlockContentViewHeight()
                }
            }
            false
        }
        etInput_sheet.onSelectionChangeListener = this

        // Restores the keyboard height saved by an earlier session, so the emoji panel has the
        // right size before the keyboard is shown.
        var height = AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        if (height != 0) {
            softInputHeight = height
            var params = bottom_view_sheet.layoutParams as LinearLayout.LayoutParams
            params.height = softInputHeight
            bottom_view_sheet.layoutParams = params
        }
        editTextHelper.init(etInput_sheet)
    }

    /**
     * If the keyboard is not visible, hide() first closes any open emoji panel. Non-empty text
     * replaces the contents and puts the cursor at the end.
     */
    fun show(text: String = "") {
        if (!softVisible) {
            hide()
        }
        AndroidPlatformUtil.showSoftInput(etInput_sheet, context)
        if (text.isNotEmpty()) {
            etInput_sheet.setText(text)
            etInput_sheet.setSelection(text.length)
        }
    }

    /**
     * Notifies listener here only when the emoji panel was open; a keyboard-only close is reported
     * through onSoftInputVisibilityChanged.
     */
    fun hide() {
        if (softVisible) {
            AndroidPlatformUtil.hideSoftInput(context, etInput_sheet)
        }
        if (isEmoji) {
            iv_emoji_sheet.setImageResource(R.drawable.ic_session_emoji)
            bottom_view_sheet.visibility = View.GONE
            isEmoji = false
            listener?.let {
                it.onHeightChange(false, softInputHeight)
            }
        }
    }

    fun send() {
        if (etInput_sheet?.text.toString().trim().isNotEmpty()) {
            var content = etInput_sheet?.text.toString().trimStart()
            var mids = if (atMembers.isNotEmpty()) ArrayList<Long>() else null
            if (atMembers.isNotEmpty()) {
                var regex = ""
                atMembers.forEach {
                    regex += "@" + it.name + " "
                    mids?.add(it.id)
                }
                content = content.substring(regex.length, content.length)
            }

            listener?.let {
                it.onSend(content, mids)
            }
            clearEtInput()
        }
    }

    /**
     * Resetting atCount to 0 stops onSelectionChange from moving the cursor.
     */
    fun clearEtInput() {
        atMembers.clear()
        atSpannables.clear()
        etInput_sheet?.setText("")
        atCount = 0
    }

    fun addAtMember(atMember: MemberJson, isUpdate: Boolean) {
        try {

            if (atMember.id == -1L) {
                atMember.name = context.getString(R.string.all)
            }
            val newAtSpan = editTextHelper.newSpannable(context, atMember)
            var index = 0
            atSpannables.forEach { span ->
                index += span.length
            }
            etInput_sheet?.text?.insert(index, newAtSpan) //插在已有的@成员之后
            etInput_sheet?.requestFocus()
            atMembers.add(atMember)
            atSpannables.add(newAtSpan)
            atCount = index + newAtSpan.length
            // Deferred to a later frame; the keyboard is reopened only after its height has been
            // recorded and while the emoji panel is closed.
            post {
                if (isSetSoftHeight && !isEmoji) {
                    AndroidPlatformUtil.showSoftInput(etInput_sheet, context)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Unlike hide, this does not notify listener.
     */
    private fun hideEmoji() {
        bottom_view_sheet.visibility = View.GONE
        isEmoji = false
        iv_emoji_sheet.setImageResource(R.drawable.ic_session_emoji)
    }

    var isEmoji = false
    /**
     * Last keyboard visibility reported to onSoftInputVisibilityChanged.
     */
    var softVisible = false
    /**
     * Hides the keyboard and shows the emoji panel in the bottom area, then reports the stored
     * keyboard height to listener as visible so the host keeps the same layout.
     */
    private fun showEmoji() {
        if (softVisible) {
            lockContentViewHeight()
        }
        AndroidPlatformUtil.hideSoftInput(context, etInput_sheet)
        bottom_view_sheet.visibility = View.VISIBLE
        emoji_view_sheet.visibility = View.VISIBLE
        isEmoji = true
        iv_emoji_sheet.setImageResource(R.drawable.ic_emoji_soft)
        if (softVisible) {
            unlockContentViewHeight()
        }
        listener?.let {
            it.onHeightChange(true, softInputHeight)
        }
    }

    fun onResume() {
        isResume = true
    }

    fun onPause() {
        isResume = false
    }

    /**
     * Runs on the main thread. The emoji is inserted at the cursor; a cursor at the end or a
     * negative selection falls through to append.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickEmoji(event: ClickEmojiEvent) {
        if (isResume) {
            val selectionStart = etInput_sheet.selectionStart
            val editable = etInput_sheet.editableText
            if (selectionStart >= 0 && selectionStart < editable.length) {
                editable.insert(selectionStart, event.name)
            } else {
                editable.append(event.name)
            }
        }
    }

    /**
     * Each page is a new LiveEmojiPanelView whatever its position, and pages are matched to views
     * by identity.
     */
    inner class EmojiPanelAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return pageCount
        }

        override fun isViewFromObject(view: View, p1: Any): Boolean {
            return view === p1
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var panelView = LiveEmojiPanelView(context)
            container.addView(panelView)
            return panelView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View?)
        }
    }

    /**
     * With pageCount set to 1, only the first branch runs and one tab is built; the other branch
     * would take tab i's image from emojiList[i - 1]. offscreenPageLimit equal to pageCount keeps
     * every page alive.
     */
    private fun initEmoji() {
        pageCount = 1
        ll_index_sheet.removeAllViews()
        for (i in 0 until pageCount) {
            if (i == 0) {
                val imageView = LayoutInflater.from(
                    context
                ).inflate(R.layout.item_emoji_tab, null)

                ll_index_sheet.addView(
                    imageView,
                    ViewGroup.LayoutParams(UIUtils.dpToPx(50F), UIUtils.dpToPx(34F))
                )
                imageView.setOnClickListener {
                    emoji_pager_sheet.currentItem = 0
                }
            } else {
                val imageView = LayoutInflater.from(
                    context
                ).inflate(R.layout.item_big_emoji_tab, null)
                imageView.findViewById<WebImageView>(R.id.iv_emoji_tab)
                    .setImageURI(emojiList?.get(i - 1)?.tab_url)
                val params = LinearLayout.LayoutParams(
                    UIUtils.dpToPx(50F),
                    UIUtils.dpToPx(34F)
                )
                params.leftMargin = UIUtils.dpToPx(10F)
                ll_index_sheet.addView(imageView, params)
                imageView.setOnClickListener {
                    emoji_pager_sheet.currentItem = i
                }
            }
        }
        emoji_pager_sheet.adapter?.notifyDataSetChanged()
        emoji_pager_sheet.offscreenPageLimit = pageCount

        if (ll_index_sheet.childCount > 0) {
            ll_index_sheet.getChildAt(0).isSelected = true
        }
        emoji_pager_sheet.currentItem = 0
        emoji_pager_sheet.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Marks only the tab at the selected page index as selected.
            override fun onPageSelected(position: Int) {
                val count = ll_index_sheet.childCount
                var i = 0
                while (i < count) {
                    ll_index_sheet.getChildAt(i).isSelected = position == i
                    i++
                }
            }
        })
    }

    /**
     * Tells listener first. With the keyboard up, the bottom panel stays visible but the emoji
     * view is invisible, so the space is kept under the keyboard. With it down, the panel
     * collapses unless the emoji panel is open.
     */
    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        softVisible = visible
        listener?.let {
            it.onHeightChange(visible, softInputHeight)
        }
        if (visible) {//显示软键盘时
            bottom_view_sheet.visibility = View.VISIBLE
            emoji_view_sheet.visibility = View.INVISIBLE
        } else {//隐藏软键盘
            if (!isEmoji) {
                bottom_view_sheet.visibility = View.GONE
                emoji_view_sheet.visibility = View.VISIBLE
            } else {
                emoji_view_sheet.visibility = View.VISIBLE
            }
        }

        // The height is saved to preferences only on the first visible event of this view; later
        // events still update the field and the panel, and a height of 0 leaves the layout
        // unchanged.
        if (visible) {
            if (!isSetSoftHeight) {
                AppInstances.getCommonPreference().edit().putInt("key_soft_height", softInputHeight).apply()
                isSetSoftHeight = true
            }
            this.softInputHeight = softInputHeight
            if (softInputHeight != 0) {
                var params = bottom_view_sheet.layoutParams as LinearLayout.LayoutParams
                params.height = softInputHeight
                bottom_view_sheet.layoutParams = params
            }
        }
    }

    /**
     * Must be called by the owner, since init registers this view with EventBus.
     */
    fun destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    interface OnActionListener {
        fun onSend(content: String, mids: List<Long>?)
        fun onPhoto()
        /**
         * visible tells whether the keyboard or emoji panel is taking space; softInputHeight is
         * the height to reserve.
         */
        fun onHeightChange(visible: Boolean, softInputHeight: Int)
    }

    /**
     * Text offset where the mention prefix ends; set in addAtMember and reset in clearEtInput.
     */
    var atCount = 0

    private fun lockContentViewHeight() {

    }

    private fun unlockContentViewHeight() {

    }

    /**
     * A collapsed cursor at 0 or inside the mention prefix moves to the end of the text while
     * mentions exist; e.g. with atCount 7 and length 12, tapping at 3 moves it to 12. The posted
     * check skips the move if the text has become shorter than the length read here.
     */
    override fun onSelectionChange(selStart: Int, selEnd: Int) {
        //同样不允许用户使用鼠标光标选择@xxx的部分
        if (selStart == selEnd) { // 只有不选中时候才进行处理
            if (selStart == 0 || selStart < atCount) {
                if (atMembers.isNotEmpty()) {
                    val textLength = etInput_sheet.text?.length ?: 0
                    if (textLength > 0) {
                        val leng: Int = textLength
                        post {
                            val len = etInput_sheet.text?.length ?: 0
                            if (leng <= len) {
                                etInput_sheet.setSelection(leng)
                            }
                        }
                    }
                }

            }

        }
    }

}
