/*
 * Provides an in-room text input panel that sends chat messages in several modes, with an optional
 * @-mention of a member and an image-sending entry. initView wires the buttons and a TextWatcher
 * that enforces the current mode's maxLength and drops the mention once its prefix is edited away.
 * It also sizes emoji_view from a stored keyboard height. show, dismiss and send pass user intent
 * to the OnActionListener, and onSoftInputVisibilityChanged records the real keyboard height and
 * resizes the panel. Most entry points first check isAdd(), which initView sets to true, so calls
 * made before initView do nothing.
 */
package com.global.live.ui.live.width

import android.Manifest
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.matisse.matisse.MatisseHelper
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GuizuConfigDataJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.utils.AtEditTextHelper
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.ui.live.sheet.LiveBottomPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomPkPickSongSheet
import com.global.live.ui.live.sheet.LiveBuyImgSheet
import com.global.live.utils.LiveConfig
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.CleanableEditText
import com.global.live.widget.RtlEditText
import com.global.live.widget.RtlImageView
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.EventBus

/**
 * Acts both as the soft-keyboard listener and as etInput's selection listener; initView must run
 * first, since it assigns etInput and registers this view as its selection listener.
 */
class InputBulletView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseAsynFrameLayout(context, attrs), SoftInputMonitor.Listener,
    RtlEditText.OnSelectionChangeListener {
    /**
     * Extra pixels added below the keyboard height when sizing emoji_view; it is read in initView
     * and on every keyboard show, so it must be set before those run.
     */
    var bottomPading = 0

    var ivSendPagPath = "anim/send.pag"

    /**
     * 是否已经提醒过一次并且截取了文字
     */
    var isShowTip = false
    /**
     * True while the text is expected to begin with the mention prefix; it is set one frame after
     * the mention is inserted and cleared when the prefix is broken or the input is cleared.
     */
    var isShowAt = false
    /**
     * Makes sure the measured keyboard height is handed to HiyaBase only on the first visible
     * callback of this view.
     */
    var isSetSoftHeight = false
    /**
     * Panel height in pixels: it starts from HiyaBase's stored value or 325dp, then follows each
     * measured keyboard height.
     */
    var softInputHeight = 0
    var isTextEmpty = true

    /**
     * 发送的消息类型 0表示普通消息 1表示飞屏弹幕 2表示亮色弹幕 3表示贵族推送
     *
     */
    var sendType = 0
    var listener: OnActionListener? = null
    var etInput: RtlEditText? = null

    /**
     * Character limit for the current mode: 270 for normal messages and 50 for fly messages; both
     * the TextWatcher and updateHint cut the text down to it.
     */
    var maxLength = 270
    /**
     * Invoked with 1 by the emoji button, after dismiss has hidden the keyboard and cleared the
     * text and mention.
     */
    var onClickItem: ((Int) -> Unit)? = null

    private var atMember: MemberJson? = null
    fun getAtMember(): MemberJson? {
        return atMember
    }

    fun setAtMember(atMember: MemberJson?) {
        this.atMember = atMember
    }

    override fun initView(view: View) {
        addView(view)
        setAdd(true)
        findViewById<RtlImageView>(R.id.iv_send).setOnClickListener {
            send()
        }

        findViewById<ImageView>(R.id.iv_input_emoji).setOnClickListener { v: View? ->
            dismiss()
            onClickItem?.invoke(1)
        }


        etInput = findViewById(R.id.live_edit_text)

        // Fly mode resets isShowTip so the next over-limit text gets a toast again, and it lowers
        // maxLength to 50; updateHint then cuts any existing text longer than 50.
        findViewById<RtlImageView>(R.id.iv_fly).setOnClickListener {
            liveEvent(
                context, "hiya_click", "fly_comment_btn"
            )
            //飞屏文字
            sendType = 1
            clearSelectSendType()
            isShowTip = false
            maxLength = 50
            findViewById<RtlImageView>(R.id.iv_fly).setImageResource(R.drawable.ic_fly_dmk_select)
            updateHint()
        }

        findViewById<RtlImageView>(R.id.iv_normal).setOnClickListener {
            //普通消息
            liveEvent(
                context, "hiya_click", "comment"
            )
            sendType = 0
            clearSelectSendType()
            maxLength = 270
            findViewById<RtlImageView>(R.id.iv_normal).setImageResource(R.drawable.ic_normal_dmk_select)
            updateHint()
        }


        // Having a click listener makes the root clickable, so taps on the panel are consumed
        // instead of reaching views underneath.
        setOnClickListener { v: View? -> } //防误操作
        findViewById<RtlImageView>(R.id.iv_pic).setOnClickListener { v: View? ->
            sendPhoto()
        }

        findViewById<View>(R.id.view_bg).setOnClickListener { v: View? -> dismiss() }

        etInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit: it swaps the send icon, truncates text that exceeds
            // maxLength, and drops the mention if its prefix changed.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.toString().isEmpty()) {
                    findViewById<RtlImageView>(R.id.iv_send).setImageResource(R.drawable.ic_habi_bullet_send_unselect)
                    isTextEmpty = true
                } else {
                    findViewById<RtlImageView>(R.id.iv_send).setImageResource(R.drawable.ic_habi_bullet_send_select)
                    isTextEmpty = false
                }
                // Example: pasting 60 characters in fly mode (maxLength 50) shows one toast, cuts
                // the text to 50 and moves the caret to the end. The setText call re-enters this
                // watcher, and that nested call sees 50 ≤ 50 and resets isShowTip.
                if ((s?.toString()?.length
                        ?: 0) > maxLength && !isShowTip
                ) { //如果超过长度自动锁定
                    isShowTip = true
                    findViewById<RtlImageView>(R.id.iv_send).setImageResource(R.drawable.ic_habi_bullet_send_unselect)
                    if (!isTextEmpty) {
                        if (sendType == 1 || sendType == 2) {
                            ToastUtil.showLENGTH_SHORT(
                                resources.getString(
                                    R.string.Up_to_num_words, 50.toString()
                                )
                            )
                        } else {
                            ToastUtil.showLENGTH_SHORT(
                                resources.getString(
                                    R.string.Type_up_to_num_words, 270.toString()
                                )
                            )
                        }
                    }
                    //截取字符串
                    isTextEmpty = true
                    val str = s?.toString()?.substring(0, maxLength)
                    etInput?.setText(str)
                    etInput?.setSelection(str?.length ?: 0)
                } else if ((s?.toString()?.length ?: 0) <= maxLength) {
                    isShowTip = false
                }
                // While a mention is active, any edit that breaks the exact "@name " prefix,
                // including deleting its space, forgets the member, so send will not pass it on.
                if (isShowAt) {
                    if (s != null) {
                        if (!s.toString().startsWith("@" + atMember?.name + " ")) {
                            atMember = null
                            isShowAt = false
                        }
                    }
                }
            }
        })
        etInput?.onSelectionChangeListener = this

        // A keyboard height saved by an earlier panel lets emoji_view start at the right size;
        // 325dp stands in until a keyboard has been measured.
        this.softInputHeight = HiyaBase.softInputHeight?.invoke()?:0
        if (this.softInputHeight == 0) {
            this.softInputHeight = UIUtils.dpToPx(325f)
        }
        val layoutParams =
            findViewById<LinearLayout>(R.id.emoji_view).layoutParams as LinearLayout.LayoutParams
        layoutParams.height = this.softInputHeight + bottomPading


    }

    /**
     * Asks the server whether image sending is enabled. If it is, storage and camera permissions
     * are requested and a single static image picker opens with request code 100. Otherwise the
     * purchase sheet is shown when at least two image goods are offered. The panel is dismissed
     * inside the success callback in every case.
     */
    fun sendPhoto() {
        val roomApi = this.roomApi.liveGuizuConfig().compose(
            RxLifecycleUtil
                .bindUntilEvent<GuizuConfigDataJson>(context)
        )

        roomApi.mainThread().progressSubscribe({ obj: GuizuConfigDataJson? ->
            if (obj?.enable_send_img == true) {
                PermissionProxy.with(context as Activity, object : PermissionProxyListener {
                    override fun onGranted() {
                        MatisseHelper.openForSingleStaticImageSelect(
                            context as Activity, reqCodeSelectPicture, false,
                            MatisseActivity::class.java
                        )
                    }

                    override fun onDenied(permissions: List<String>, cancel: Boolean) {
                        ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                    }

                    override fun onSettingBack() {}
                })
                    .title(context.getString(R.string.turn_on_storage_to_preview_images))
                    .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .needGoSetting(true)
                    .start()
            } else {
                var size = 0
                obj?.run {
                    size = obj.send_img_goods?.size ?: 0
                }
                // With fewer than two image goods, or a null response, nothing is shown and only
                // dismiss runs.
                if (size >= 2) {
                    obj?.run {
                        LiveBuyImgSheet(context as Activity, obj).showOption()
                    }
                }
            }
            dismiss()
        }, context)

    }

    /**
     * Sets the hint for the current sendType and truncates existing text to maxLength. count
     * supplies the remaining uses for modes 2 and 3, while mode 1 reads its fly counts from the
     * room data.
     */
    fun updateHint(count: Int? = 0) {
        if(!isAdd()){
            return
        }
        when (sendType) {
            1 -> {
                val userFlyNum: Int =
                    RoomInstance.instance.roomDetailJson?.self_member?.aristocracy?.fly_dmk_cnt
                        ?: 0
                val userFlyNumGetnerCnt: Int =
                    RoomInstance.instance.roomDetailJson?.self_member?.aristocracy?.fly_dmk_gener_cnt
                        ?: 0
                // Example: 2 fly uses plus 3 generic fly uses give the hint "5 " followed by the
                // times-remaining text; a total of 0 shows the configured cost message instead.
                if (userFlyNum + userFlyNumGetnerCnt > 0) {
                    etInput?.hint =
                        "${userFlyNum + userFlyNumGetnerCnt} " + resources.getString(R.string.times_remaining)
                } else {
                    etInput?.hint = LiveConfig.getLiveConfig().fly_gener_dmk_cost_msg ?: ""
                }
            }

            2 -> {
                //亮色消息
                etInput?.hint = resources.getString(R.string.Hiya_vip_times_remain, count?.toString())
            }
            3 -> {
                etInput?.hint = resources.getString(R.string.Hiya_noble_push_remaining, count?.toString())
            }

            else -> {
                etInput?.hint = resources.getString(R.string.say_sommething)
            }
        }
        // Needed when a mode change lowers maxLength, e.g. 120 characters typed in normal mode are
        // cut to 50 when switching to fly.
        if (etInput?.text?.toString()?.length ?: 0 > maxLength) { //修改长度成功后，自动截断
            val str =
                etInput?.text?.toString()?.substring(0, maxLength)
            etInput?.setText(str)
            etInput?.setSelection(str?.length ?: 0)
            if(sendType !in 1..3){
                ToastUtil.showLENGTH_SHORT(
                    resources.getString(
                        R.string.Type_up_to_num_words,
                        270.toString()
                    )
                )
            }else{
                ToastUtil.showLENGTH_SHORT(
                    resources.getString(
                        R.string.Up_to_num_words,
                        50.toString()
                    )
                )
            }
        }
    }

    /**
     * Text made only of whitespace is not sent; otherwise the first-recharge event is posted
     * before the listener gets the message.
     */
    fun send() {
        if(!isAdd()){
            return
        }
        if (etInput?.text.toString().trimStart().isNotEmpty()) {
            //点击了发送弹幕
            EventBus.getDefault().post(
                ShowFirstRechargeEvent
                    ("right_pack_bulletscreen", 1)
            )
            var s1 = etInput?.text.toString().trimStart()
            // When a mention is attached and still leads the text, the "@name" part is removed
            // from the content, and the member is passed to onSend separately.
            if (atMember != null) {
                if (s1.startsWith("@" + atMember?.name + " ")) {
                    s1 = s1.substring(("@" + atMember?.name + " ").length - 1)
                }
            }
            listener?.onSend(s1, sendType, atMember)
        }
    }

    fun clearEtInput() {
        if(!isAdd()){
            return
        }
        // setText("") re-enters the TextWatcher, which marks the text empty and switches the send
        // icon to unselected.
        etInput?.setText("")
        atMember = null
        isShowAt = false
    }

    fun show(memberJson: MemberJson? = null) {
        if(!isAdd()){
            return
        }
        // The mention is stored before the keyboard opens and before addAtMember reads it; the fly
        // button is hidden when RoomInstance reports an empty room.
        atMember = memberJson
        visibility = VISIBLE
        AndroidPlatformUtil.showSoftInput(etInput, context)
        if (memberJson != null) {
            addAtMember()
        }
        if (RoomInstance.instance.isEmpty()) {
            findViewById<RtlImageView>(R.id.iv_fly).visibility = View.GONE
        } else {
            findViewById<RtlImageView>(R.id.iv_fly).visibility = View.VISIBLE
        }
    }

    /**
     * Reports a hidden keyboard with the last known height to the listener, then clears the text
     * and mention; the send mode is kept.
     */
    fun dismiss() {
        if(!isAdd()){
            return
        }
        visibility = INVISIBLE
        AndroidPlatformUtil.hideSoftInput(context, etInput)
        if (listener != null) listener?.onHeightChange(false, softInputHeight)
        clearEtInput()
    }

    fun clearSelectSendType() {
        // Resets only the normal and fly icons; callers set the selected icon afterwards.
        findViewById<RtlImageView>(R.id.iv_normal).setImageResource(R.drawable.ic_normal_dmk_unselect)

        findViewById<RtlImageView>(R.id.iv_fly).setImageResource(R.drawable.ic_fly_dmk_unselect)

    }

    /**
     * On show, the first measured height is stored globally, emoji_view is resized to keyboard
     * height plus bottomPading, and the listener is notified. On hide, emoji_view collapses, and
     * the song search fields of both pick-song sheets lose focus when they are empty. The UI work
     * is posted to run on a later main-loop turn.
     */
    override fun onSoftInputVisibilityChanged(
        visible: Boolean,
        softInputHeight: Int,
        statusBarHeight: Int
    ) {
        if(!isAdd()){
            return
        }
        // Either sheet is null when it is not currently attached to the activity, so both lookups
        // are null-checked inside the hide branch.
        val pickSongSheet =  BaseParentSheet.getSheetView(context as Activity, R.id.id_pick_song_sheet) as LiveBottomPickSongSheet?
        val pkPickSongSheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_pk_pick_song_sheet) as LiveBottomPkPickSongSheet?
        if (visible) { //显示动作
            liveEvent(
                context, "hiya_show", "keyboard",
                hashMapOf("page" to "room")
            )

            if (!isSetSoftHeight) {
                HiyaBase.setSoftInputHeight?.invoke(softInputHeight)
                isSetSoftHeight = true
            }
            this.softInputHeight = softInputHeight

            post {
                listener?.onHeightChange(visible, softInputHeight)
                findViewById<LinearLayout>(R.id.emoji_view).visibility = VISIBLE
                val layoutParams =
                    findViewById<LinearLayout>(R.id.emoji_view).layoutParams as LinearLayout.LayoutParams
                layoutParams.height = softInputHeight + bottomPading
                // Assigning layoutParams back requests a new layout so the height change takes
                // effect.
                findViewById<LinearLayout>(R.id.emoji_view).layoutParams = layoutParams
            }

        } else {
            post {
                listener?.onHeightChange(visible, softInputHeight)
                findViewById<LinearLayout>(R.id.emoji_view).visibility = GONE
                if (pickSongSheet != null) {
                    if (pickSongSheet.findViewById<CleanableEditText>(R.id.et_search)
                            .text?.length == 0
                    ) {
                        pickSongSheet.findViewById<CleanableEditText>(R.id.et_search).clearFocus()
                    }
                }
                if (pkPickSongSheet != null) {
                    if (pkPickSongSheet.findViewById<CleanableEditText>(R.id.et_search)
                            .text?.length == 0
                    ) {
                        pkPickSongSheet.findViewById<CleanableEditText>(R.id.et_search).clearFocus()
                    }
                }
            }
        }
    }

    /**
     * 拼上@
     */
    private fun addAtMember() {
        // Inserts a styled mention span at the start of the text and focuses the field. The
        // watcher call fired by this insert runs while isShowAt is still false, so it skips the
        // prefix check; isShowAt turns true one frame later.
        if(!isAdd()){
            return
        }
        val atEditTextHelper = AtEditTextHelper()
        atEditTextHelper.atColor = resources.getColor(R.color.CC_74)
        atEditTextHelper.init(etInput)
        // atMember ?: return leaves the text untouched when no member is set.
        val spannable = atEditTextHelper.newSpannable(
            context,
            atMember ?: return
        )
        etInput?.text?.insert(0, spannable)
        etInput?.requestFocus()

        post { isShowAt = true }
    }

    /**
     * onSend receives the content, the current sendType and the mention; onHeightChange receives
     * keyboard visibility and height in pixels.
     */
    interface OnActionListener {
        fun onSend(content: String, type: Int = 0, memberJson: MemberJson?)
        fun onHeightChange(visible: Boolean, softInputHeight: Int)
    }

    /**
     * When a mention exists and the caret collapses at index 0, in front of the mention, it is
     * moved to the end of the text on the next frame, so typing cannot go before the prefix. The
     * length check skips the move if the text has been shortened in the meantime.
     */
    override fun onSelectionChange(selStart: Int, selEnd: Int) {
        if(!isAdd()){
            return
        }
        if (selStart == selEnd && selStart == 0 && atMember != null) {
            val length = etInput?.text?.length ?: 0
            if (length > 0) {
                post {
                    if (length <= (etInput?.text?.length ?: 0)) {
                        etInput?.setSelection(length)
                    }
                }
            }
        }
    }


    fun destroy() {
    }

    /**
     * Created on the first sendPhoto call.
     */
    val roomApi: RoomApi by lazy {
        RoomApi()
    }

    /**
     * Request code passed to the image picker, which is opened on the hosting Activity, so the
     * chosen image comes back to that Activity with this code.
     */
    private val reqCodeSelectPicture = 100
}
