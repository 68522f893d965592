/*
 * Screen for creating a chat live room (room type 2). onViewCreated reads the room types from
 * arguments, picks the type-2 entry for the header title, sizes the top area and its PAG
 * animation, and installs a watcher that caps the room name at 35 characters by restoring earlier
 * text. create() sends the name, or a default greeting, to RoomApi.roomCreate and opens the new
 * room on success.
 */
package com.global.live.ui.live.activity

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RoomTypeJson
import com.global.base.json.live.RoomTypesJson
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseFragment
import com.global.live.room.R
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.RtlEditText
import com.global.live.widget.pag.MyPAGView

import org.json.JSONObject
import org.libpag.PAGFile

/**
 * 创建聊天直播间
 */
class LiveCreateChatFragment : BaseFragment() {
    /**
     * Filled in onViewCreated from the "roomTypesJson" argument; null when no list was passed.
     */
    var roomTypesJson: RoomTypesJson? = null
    /**
     * Type-2 entry from roomTypesJson; if several match, the last one wins, and if none match the
     * header title is empty.
     */
    var roomTypeJson: RoomTypeJson? = null

    private val roomApi by lazy { RoomApi() }

    companion object {
        /**
         * The key "roomTypesJson" must match the one onViewCreated reads back.
         */
        fun newInstance(roomTypesJson: RoomTypesJson?): LiveCreateChatFragment {
            val args = Bundle()
            args.putParcelable("roomTypesJson", roomTypesJson)
            val fragment = LiveCreateChatFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_live_create_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        roomTypesJson = arguments?.getParcelable("roomTypesJson")
        roomTypesJson?.list?.forEach {
            if (it.room_type == 2) {
                roomTypeJson = it
            }
        }
        // Scales screen width by 1050/1125 in integer math, e.g. a width of 1080 gives 1134000 /
        // 1125 = 1008.
        val height = UIUtils.getScreenWidth() * 1050 / 1125
        val height2 =
            UIUtils.dpToPx(304f) + StatusBarHeightUtil.getStatusBarHeight(context)
        // The larger height goes to the animation only, while fl_top always gets height2, so the
        // animation never ends up shorter than the top area.
        val targetHeight = if (height < height2) height2 else height

        requireView().findViewById<ConstraintLayout>(R.id.fl_top).layoutParams.height = height2
        requireView().findViewById<MyPAGView>(R.id.lottie_top).layoutParams.height = targetHeight

        val pagFile = PAGFile.Load(context?.assets, "anim/live/create_chat_live.pag")
        requireView().findViewById<MyPAGView>(R.id.lottie_top).setComposition(pagFile)
        requireView().findViewById<MyPAGView>(R.id.lottie_top).setRepeatCount(0)
        requireView().findViewById<MyPAGView>(R.id.lottie_top).setScaleMode(1)
        initListener()

        requireView().findViewById<AutoResizeTextView>(R.id.tv_create_type).setText(
            roomTypeJson?.header_title ?: ""
        )
    }

    /**
     * Last accepted room name at or under the limit, used as the restore point when input grows
     * past 35.
     */
    var oldString: String? = null
    /**
     * Incremented on every afterTextChanged, including those from the restoring setText.
     */
    var editCount = 0
    /**
     * Set just before a programmatic setText so the nested onTextChanged call skips the length
     * check and clears the flag.
     */
    var resetText = false

    // 房间名最多35个字，超出时恢复为上一次的内容
    fun initListener() {
        requireView().findViewById<RtlEditText>(R.id.et_room_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 由下面的setText触发的回调直接跳过
                if (resetText) {
                    resetText = false
                    return
                }

                // Only edits that add characters are checked; deletions leave oldString unchanged.
                if (count - before > 0) {
                    if (StringUtil.length(s.toString()) > 35) {
                        // The toast appears only when ToastUtil.isShowToast(1000) allows it, so
                        // repeated overflows do not stack toasts.
                        if (ToastUtil.isShowToast(1000)) {
                            ToastUtil.showLENGTH_SHORT(
                                getString(R.string.Type_up_to_num_words, "35")
                            )
                        }

                        resetText = true
                        if (!oldString.isNullOrEmpty()) {
                            requireView().findViewById<RtlEditText>(R.id.et_room_name)
                                .setText(oldString)
                        } else {
                            // With no earlier text, for example pasting 40 characters into an
                            // empty field, the first 35 are kept and become the new restore point.
                            oldString = StringUtil.LeftStr(s.toString(), 35).toString()
                            requireView().findViewById<RtlEditText>(R.id.et_room_name)
                                .setText(oldString)
                        }

                        // After replacing the text, the cursor is moved to the end; any exception
                        // from setSelection is ignored.
                        val text: Spannable? = requireView().findViewById<RtlEditText>(R.id.et_room_name).getText()
                        if (!text.isNullOrEmpty()) {
                            try {
                                requireView().findViewById<RtlEditText>(R.id.et_room_name)
                                    .setSelection(text.length)
                            }catch (e : Exception){}
                        }

                    } else {
                        // Growth that stays within the limit becomes the new restore point.
                        oldString = s.toString()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                editCount++
            }

        })
    }

    override fun onResume() {
        super.onResume()
        val lottieTop = requireView().findViewById<MyPAGView>(R.id.lottie_top)
        lottieTop?.let {
            // Playback is posted to the view's queue instead of starting directly inside onResume.
            lottieTop.post {
                requireView().findViewById<MyPAGView>(R.id.lottie_top)?.play()
            }
        }
    }

    fun create() {
        // Returns without a request when the fragment is detached or the name field is missing.
        if (!isAdded || requireView().findViewById<RtlEditText>(R.id.et_room_name) == null) {
            return
        }

        var buyerName =
            requireView().findViewById<RtlEditText>(R.id.et_room_name).text.toString().trim()
        // A name that is blank after trimming falls back to the Welcome_Everyone string.
        if (buyerName.isNullOrEmpty()) {
            buyerName = resources.getString(R.string.Welcome_Everyone)
        }

        // The subscription is bound with bindUntilEvent, and progressSubscribe is given the
        // context; room_type 2 matches the entry chosen in onViewCreated.
        roomApi.roomCreate(
            buyerName,
            room_type = 2
        ).compose(bindUntilEvent())
            .mainThread().progressSubscribe(onNext = {
                requireView().findViewById<ConstraintLayout>(R.id.fl_top).post {
                    // A response without a room id opens room 0L, passing "host_enter" and the
                    // extra JSON {"type":1}.
                    OpenRoomUtils.openRoom(
                        context, it?.room_info?.room_id ?: 0L,
                        "host_enter",
                        JSONObject().put("type", 1)
                    )

                }
            }, context = context)
    }
}
