/*
 * A comment input panel that combines an EditText with @-mention spans, an emoji panel occupying
 * the same space as the soft keyboard, and an animated send button. Keyboard visibility arrives
 * through onSoftInputVisibilityChanged and is kept in softVisible, while isShowBottom and
 * bottom_view's visibility track the emoji panel; together they drive isShow(), hide() and the
 * height callbacks to OnActionListener. When switching between keyboard and emoji panel, the empty
 * area above the input is frozen at its current height and given its weight back 200 ms later.
 * Mentions come from ChooseAtFriendSheet into selectAtFriendList and are turned into spans by
 * AtEditTextHelper, and deleting text prunes that list. Emoji taps arrive over EventBus,
 * registered at construction and unregistered on detach.
 */
package com.global.live.ui.post.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.global.base.json.account.MemberJson
import com.global.base.utils.AtEditTextHelper
import com.global.base.utils.EmojiUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.ui.live.event.ClickEmojiEvent
import com.global.live.ui.post.span.AtFriendSpan
import com.global.live.ui.sheet.ChooseAtFriendSheet
import com.global.live.utils.RtlUtils
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.pag.MyPAGView
import com.solvevio.util.AndroidPlatformUtil

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InputPostCommentView(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SoftInputMonitor.Listener, View.OnClickListener {

    /**
     * Receives send, mention-sheet and height events; every call goes through ?. so nothing is
     * reported while it is null.
     */
    var listener: OnActionListener? = null

    interface OnActionListener {
        /**
         *
         * @param content      发送内容
         * @param at_users     @列表
         */
        fun onSend(content: String, at_users: ArrayList<MemberJson>? = null)
        /**
         * Called with true right after the mention sheet opens, and with false from the sheet's
         * finish callback.
         */
        fun onAtSheetChange(show: Boolean)

        /**
         * 布局高度变化
         * @param visible true: 输入区展开, false: 输入区收起
         */
        fun onHeightChange(visible: Boolean, softInputHeight: Int)
    }

    /**
     * Run by discoverCommentEnter when the input is touched, or the emoji panel opened, while
     * neither keyboard nor panel is showing.
     */
    var showInputEnter: (() -> Unit)? = null
    /**
     * Length captured in beforeTextChanged; afterTextChanged compares against it to detect
     * deletions.
     */
    var oldTextLenth = 0
    /**
     * Set just before the truncating setText so the nested onTextChanged that setText triggers
     * skips the limit check once and clears the flag.
     */
    var resetText = false
    /**
     * Limit on s.length, which counts UTF-16 units, so an emoji made of a surrogate pair uses two.
     */
    val maxCnt = 400
    /**
     * Screen width minus 183 dp, computed on first access; e.g. 1080 px at density 3 gives 1080 −
     * 549 = 531 px.
     */
    val textWidth: Int by lazy {
        UIUtils.getScreenWidth() - UIUtils.dpToPx(183f)
    }
    /**
     * Selection before the latest sheet result; changeAtFriend diffs it against
     * selectAtFriendList, and checkRemoveAtFriend leaves both fields pointing at the same list.
     */
    var oldSelectFriendList = arrayListOf<MemberJson>()
    var selectAtFriendList = arrayListOf<MemberJson>()
    val editTextHelper = AtEditTextHelper()
    /**
     * Last known keyboard height, seeded from the "key_soft_height" preference and used to size
     * bottom_view and in height callbacks.
     */
    var softInputHeight = 0
    /**
     * True while the emoji panel is open; set by showEmoji and cleared by hideBottom.
     */
    var isShowBottom = false

    init {
        View.inflate(context, com.global.live.app.R.layout.layout_post_comment_input, this)
        // EventBus throws if an already registered subscriber registers again, so this checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        editTextHelper.atColor =
            ContextCompat.getColor(context, com.global.live.app.R.color.CM)
        editTextHelper.init(findViewById(com.global.live.app.R.id.etInput))
        // Progress 0 holds the send animation on its first frame; onTextChanged plays it when text
        // first appears.
        findViewById<MyPAGView>(com.global.live.app.R.id.iv_send).setProgress(0.0)
        findViewById<MyPAGView>(com.global.live.app.R.id.iv_send).setOnClickListener { send() }
        findViewById<ImageView>(com.global.live.app.R.id.iv_at).setOnClickListener(this)

        if (RtlUtils.isRtl()) {
            findViewById<MyPAGView>(com.global.live.app.R.id.iv_send).rotationY = 180f
        }

        // The text watcher must be attached before any text is set, since it enforces the length
        // limit and the send-button state.
        initListener()
        // On finger up: if the emoji panel is open, swap to the keyboard with the empty area's
        // height frozen; if nothing is shown, announce the entry. Returning false lets the
        // EditText still handle the touch itself.
        findViewById<RtlEditText>(com.global.live.app.R.id.etInput).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (isShowBottom) {
                    lockContentViewHeight()
                    hideBottom()
                    unlockContentViewHeight()
                } else {
                    if (!isShow()) {
                        discoverCommentEnter()
                    }
                }
            }
            false
        }
        // A touch on the empty area closes keyboard or panel and is consumed only when something
        // was shown; otherwise it passes through to views beneath.
        findViewById<View>(com.global.live.app.R.id.layout_input_empty)
            .setOnTouchListener { v, event ->
                return@setOnTouchListener if (isShow()) {
                    hide()
                    true
                } else {
                    false
                }
            }

        // 0 means no height has been saved yet, and bottom_view keeps its layout height; a saved
        // value makes the panel match the keyboard from the first use.
        val localHeight: Int =
            AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        if (localHeight != 0) {
            softInputHeight = localHeight
            val lp: LinearLayout.LayoutParams =
                findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).layoutParams as LinearLayout.LayoutParams
            lp.height = softInputHeight
            findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).layoutParams = lp
        }

        findViewById<ImageView>(com.global.live.app.R.id.iv_emoji).setOnClickListener(this)
        // Deleting from the emoji panel feeds a DEL key down and up to the EditText, so it goes
        // through the same key handling as the keyboard's backspace instead of editing the text
        // directly.
        findViewById<EmojiLayout>(com.global.live.app.R.id.emoji_view).deleteText = {
            //模拟按下删除键
            val keyCodeDel = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            val keyCodeDel2 = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput)
                .onKeyDown(KeyEvent.KEYCODE_DEL, keyCodeDel)
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput)
                .onKeyUp(KeyEvent.KEYCODE_DEL, keyCodeDel2)
        }
    }

    fun show() {
        // Only requests the keyboard; softVisible and the listener are updated later, when
        // onSoftInputVisibilityChanged reports it.
        AndroidPlatformUtil.showSoftInput(
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput),
            context
        )
    }

    /**
     * Closes the emoji panel and restores the emoji icon without notifying the listener; callers
     * handle any height callback.
     */
    private fun hideBottom() {
        if (findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view) == null) return
        findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).visibility = View.GONE
        isShowBottom = false
        findViewById<ImageView>(com.global.live.app.R.id.iv_emoji)
            .setImageResource(com.global.live.app.R.drawable.ic_session_emoji)
    }

    private fun showEmoji() {
        if (findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view) == null) return
        // When nothing is open, the host is told the input area expands with the cached keyboard
        // height, since the panel takes that space.
        if (!isShow()) {
            discoverCommentEnter()
            listener?.onHeightChange(true, softInputHeight)
        }
        // With the keyboard up, the empty area is frozen first so hiding the keyboard and showing
        // the panel of the same height does not make it jump.
        if (softVisible) {
            lockContentViewHeight()
        }
        AndroidPlatformUtil.hideSoftInput(
            context,
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput)
        )
        findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).visibility = View.VISIBLE
        findViewById<EmojiLayout>(com.global.live.app.R.id.emoji_view).visibility = View.VISIBLE
        isShowBottom = true
        findViewById<ImageView>(com.global.live.app.R.id.iv_emoji)
            .setImageResource(com.global.live.app.R.drawable.ic_emoji_soft)
        if (softVisible) {
            unlockContentViewHeight()
        }
    }

    /**
     * 锁定输入框上方空白区域的高度
     */
    private fun lockContentViewHeight() {
        // Copies the measured height into the params and drops the weight, turning the area from
        // filling leftover space into a fixed size; the change applies on the next layout pass.
        val layoutParams =
            findViewById<View>(com.global.live.app.R.id.layout_input_empty).layoutParams as LinearLayout.LayoutParams
        layoutParams.height =
            findViewById<View>(com.global.live.app.R.id.layout_input_empty).height
        layoutParams.weight = 0f
    }

    /**
     * Restores height 0 and weight 1 so the area fills the remaining space again, then requests
     * layout; it returns early if the view lookup yields null.
     */
    var unlockContentViewHeightRunnable: Runnable = Runnable {
        if (findViewById<View>(com.global.live.app.R.id.layout_input_empty) == null) return@Runnable
        val layoutParams =
            findViewById<View>(com.global.live.app.R.id.layout_input_empty).layoutParams as LinearLayout.LayoutParams
        layoutParams.height = 0
        layoutParams.weight = 1f
        findViewById<View>(com.global.live.app.R.id.layout_input_empty)?.requestLayout()
    }

    /**
     * 解锁输入框上方空白区域的高度 并重新布局
     */
    private fun unlockContentViewHeight() {
        // Posted rather than run directly so the fixed height lasts through the layout changes of
        // the keyboard/panel switch; onDetachedFromWindow removes it if still pending.
        postDelayed(unlockContentViewHeightRunnable, 200)
    }

    /**
     * Written only by onSoftInputVisibilityChanged.
     */
    var softVisible = false

    fun isShow(): Boolean = softVisible || findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).visibility == View.VISIBLE

    /**
     * With the keyboard up, only the hide request is sent: hideBottom below hides the panel at
     * once, so the later visibility callback sees it gone and reports the collapse. With only the
     * panel open, the collapse is reported here.
     */
    fun hide() {
        if (softVisible) {
            AndroidPlatformUtil.hideSoftInput(
                context,
                findViewById<RtlEditText>(com.global.live.app.R.id.etInput)
            )
        } else if (findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).visibility == View.VISIBLE) {
            listener?.onHeightChange(false, softInputHeight)
        }

        hideBottom()
    }

    /**
     * Blank or whitespace-only input sends nothing; the text is not cleared here (clean does that)
     * and the live selectAtFriendList is passed, not a copy.
     */
    fun send() {
        val etInput = findViewById<RtlEditText>(com.global.live.app.R.id.etInput)
        val content = etInput?.text.toString().trim()
        if (content.isNotEmpty()) {
            listener?.onSend(
                findViewById<RtlEditText>(com.global.live.app.R.id.etInput)?.text.toString().trim(),
                selectAtFriendList
            )
        }
    }

    fun clean() {
        findViewById<RtlEditText>(com.global.live.app.R.id.etInput)?.setText("")
    }

    /**
     * Inserts the emoji name at the cursor, appending when the cursor is -1 or at the end; e.g.
     * text "ab" with cursor 1 gives "a", name, "b".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickEmoji(eventEmoji: ClickEmojiEvent) {
        val selectionPosition: Int =
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput).selectionStart
        val text = findViewById<RtlEditText>(com.global.live.app.R.id.etInput).editableText
        if (selectionPosition < 0 || selectionPosition >= text.length) {
            text.append(eventEmoji.name)
        } else {
            text.insert(selectionPosition, eventEmoji.name)
        }
    }

    override fun onSoftInputVisibilityChanged(
        visible: Boolean,
        softInputHeight: Int,
        statusBarHeight: Int
    ) {
        // Changes are reported only while the emoji panel is hidden and the visibility really
        // flipped, so swapping keyboard for panel is not reported as a collapse.
        if (findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view) == null) return
        if (findViewById<FrameLayout>(com.global.live.app.R.id.bottom_view).visibility != View.VISIBLE) {
            if (softVisible != visible) {
                listener?.onHeightChange(visible, softInputHeight)
            }
        }
        softVisible = visible
        if (visible) {
            // Only the first visible report per view instance is written to preferences; later
            // heights just update the field.
            if (!isSetSoftHeight) {
                AppInstances.getCommonPreference().edit()
                    .putInt("key_soft_height", softInputHeight).apply()
                isSetSoftHeight = true
            }
            this.softInputHeight = softInputHeight
        }
    }

    var isSetSoftHeight = false


    override fun onClick(v: View?) {
        // Clicks act only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<ImageView>(com.global.live.app.R.id.iv_emoji)) {
                showEmoji()
            } else if (v == findViewById<ImageView>(com.global.live.app.R.id.iv_at)) {
                //@
                val sheet = ChooseAtFriendSheet(
                    context as Activity,
                    selectAtFriendList,
                    "comment_edit"
                )
                // On finish: keep the previous list, adopt the new one, sync spans in the text,
                // report the sheet closed and bring the keyboard back.
                sheet.finishLister = { selectList ->
                    oldSelectFriendList = selectAtFriendList
                    selectAtFriendList = selectList
                    changeAtFriend()
                    listener?.onAtSheetChange(false)
                    AndroidPlatformUtil.showSoftInput(
                        findViewById<RtlEditText>(com.global.live.app.R.id.etInput),
                        context
                    )
                }
                sheet.showOption()
                listener?.onAtSheetChange(true)
                // The keyboard is hidden while the sheet is up, and the click is logged with the
                // current account id.
                AndroidPlatformUtil.hideSoftInput(context as Activity)
                val map: HashMap<String, Any> = HashMap<String, Any>()
                map["account_id"] = AccountManager.getInstance()
                    .getId()
                context.liveEvent("click", "comment_add_friend", map)
            }
        }
    }

    /**
     * Inserts a span at the cursor for each member in the new list but not the old, then removes
     * spans of members in the old list but not the new; membership uses MemberJson equality.
     */
    fun changeAtFriend() {
        selectAtFriendList.forEach { newFriend ->
            if (!oldSelectFriendList.contains(newFriend)) {
                var nickname = newFriend.name
                if ((newFriend.name?.lastOrNull() == '\n' || newFriend.name?.lastOrNull() == ' ')) {
                    nickname?.trim()
                }
                // The helper builds the mention span for this member.
                val spannable: Spannable = editTextHelper.newSpannable(context, newFriend)
                findViewById<RtlEditText>(com.global.live.app.R.id.etInput).text?.insert(
                    findViewById<RtlEditText>(com.global.live.app.R.id.etInput).selectionStart,
                    spannable
                )
            }
        }
        oldSelectFriendList.forEach { oldFriend ->
            if (!selectAtFriendList.contains(oldFriend)) {
                editTextHelper.removeAtFriend(
                    findViewById(com.global.live.app.R.id.etInput),
                    oldFriend
                )
            }
        }
    }

    fun checkRemoveAtFriend(s: Editable) {
        if (selectAtFriendList.isNotEmpty()) {
            val iterator = selectAtFriendList.iterator()
            while (iterator.hasNext()) {
                val friend: MemberJson = iterator.next()
                if (s.toString().indexOf("@${friend.name} ") == -1) {
                    iterator.remove()
                }
            }
            // Both fields now refer to the same list object, so the next changeAtFriend starts
            // from the pruned selection.
            oldSelectFriendList = selectAtFriendList
        }
    }

    /**
     * True when any span's friendId equals the member's id; an empty array gives false.
     */
    private fun containSpan(spans: Array<AtFriendSpan>, member: MemberJson): Boolean {
        spans.forEach { span ->
            if (span.friendId == member.id) {
                return true
            }
        }
        return false
    }

    /**
     * Unregisters from EventBus and cancels a pending unlock so neither touches the view after it
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        removeCallbacks(unlockContentViewHeightRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * Null is treated as empty; non-empty text puts the cursor at its end, and a failing
     * setSelection is ignored.
     */
    fun setText(text: String?) {
        if (text != null) {
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput).setText(text)
        } else {
            findViewById<RtlEditText>(com.global.live.app.R.id.etInput).setText("")
        }
        if (text != null && text.isNotEmpty()) {
            try {
                findViewById<RtlEditText>(com.global.live.app.R.id.etInput).setSelection(text.length)
            } catch (e: java.lang.Exception) {
            }
        }
    }

    fun getEditText(): EditText {
        return findViewById<RtlEditText>(com.global.live.app.R.id.etInput)
    }

    fun getText(): String? {
        return findViewById<RtlEditText>(com.global.live.app.R.id.etInput).text?.toString()
    }

    fun setHint(hint: String?) {
        findViewById<RtlEditText>(com.global.live.app.R.id.etInput).hint = hint
    }

    /**
     * True for any non-empty text, including whitespace only, unlike send which trims.
     */
    fun isSendSelect(): Boolean {
        return findViewById<RtlEditText>(com.global.live.app.R.id.etInput)?.text?.isNotEmpty() == true
    }

    /**
     * Tracks the empty-to-non-empty transition so the send animation plays once per transition,
     * not on every keystroke.
     */
    var isTextEmpty = true

    private fun initListener() {
        findViewById<RtlEditText>(com.global.live.app.R.id.etInput).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                oldTextLenth = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    if (!resetText) {
                        // count − before > 0 means the edit grew the text; only growth past 400
                        // truncates, e.g. a paste reaching 405 shows the toast (gated by
                        // ToastUtil.isShowToast(2000)) and cuts to 400.
                        if (count - before > 0 && s.length > maxCnt) {
                            if (ToastUtil.isShowToast(2000)) {
                                ToastUtil.showLENGTH_SHORT(
                                    context.getString(
                                        com.global.live.app.R.string.Up_to_num_words,
                                        "$maxCnt"
                                    )
                                )
                            }
                            resetText = true
                            var trueCnt = maxCnt
                            // If index 398 is not an emoji character but 399 is, the cut is made
                            // at 399, dropping that character instead of keeping it as the 400th.
                            if (!EmojiUtils.isEmojiCharacter(s[maxCnt - 2])
                                && EmojiUtils.isEmojiCharacter(s[maxCnt - 1])
                            ) {
                                trueCnt = maxCnt - 1
                            }
                            // This setText re-enters onTextChanged; resetText makes that nested
                            // call skip the check and clear the flag.
                            findViewById<RtlEditText>(com.global.live.app.R.id.etInput).setText(
                                StringUtil.substring(
                                    s.toString(), 0,
                                    trueCnt
                                ).toString()
                            )
                            // After truncation the cursor would otherwise not follow the text, so
                            // it is moved to the end.
                            val t = findViewById<RtlEditText>(com.global.live.app.R.id.etInput).text
                            if (t != null && t.isNotEmpty()) {
                                try {
                                    findViewById<RtlEditText>(com.global.live.app.R.id.etInput).setSelection(
                                        t.length
                                    )
                                } catch (e: Exception) {
                                }
                            }
                        }
                    } else {
                        resetText = false
                    }
                    // Empty text holds the send button at frame 0; the first non-empty text plays
                    // it.
                    if (s.toString().isEmpty()) {
                        findViewById<MyPAGView>(com.global.live.app.R.id.iv_send).setProgress(0.0)
                        isTextEmpty = true
                    } else {
                        if (isTextEmpty) {
                            findViewById<MyPAGView>(com.global.live.app.R.id.iv_send).play()
                        }
                        isTextEmpty = false
                    }
                } catch (e: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Mentions are checked only on shrinking edits, since only deletions can break an
                // "@name " sequence.
                if (oldTextLenth > s.length) {
                    checkRemoveAtFriend(s)
                }
            }
        })
    }

    /**
     * Does nothing when showInputEnter is null.
     */
    fun discoverCommentEnter() {
        showInputEnter?.invoke()
    }
}
