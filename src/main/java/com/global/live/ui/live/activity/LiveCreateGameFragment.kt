/*
 * Builds the screen for creating a game live room. It reads the room types passed in its
 * arguments, takes the first entry whose room_type is RoomInstance.TYPE_GAME, and fills a
 * horizontal strip with one GameTypeView per game tag. The starting tag is the one saved under
 * key_create_tag if it is still offered, else the first tag with create_rec, else the first tag.
 * Clicking a view saves and selects its tag, and create() sends the room name and the selected
 * game_tag to RoomApi, then opens the new room.
 */
package com.global.live.ui.live.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GameTagJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomTypeJson
import com.global.base.json.live.RoomTypesJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.base.BaseFragment
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.view.GameTypeView
import com.global.live.utils.OpenRoomUtils
import kotlinx.android.synthetic.main.fragment_live_create_game.*
import org.json.JSONObject
import org.libpag.PAGFile

class LiveCreateGameFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * The argument is stored under "roomTypesJson" and read back in onViewCreated. A null
         * value leaves the strip empty and the header title blank.
         */
        fun newInstance(roomTypesJson: RoomTypesJson?): LiveCreateGameFragment =
            LiveCreateGameFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("roomTypesJson", roomTypesJson)
                }
            }
    }

    private val roomApi: RoomApi by lazy {
        RoomApi()
    }

    var roomTypesJson: RoomTypesJson? = null
    /**
     * Holds the selected tag. It is set only by uddateType and sent by create().
     */
    var game_tag: String? = null//游戏的类型
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_create_game, container, false)
    }

    /**
     * Holds the game entry found in onViewCreated. It stays null if there is none, and then
     * create() sends a null room_type.
     */
    var roomTypeJson: RoomTypeJson? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        roomTypesJson = arguments?.getParcelable("roomTypesJson")
        val screenWidth = UIUtils.getScreenWidth()
        // The animation keeps a 1125:1050 ratio to the screen width, so a 1080 px screen gives
        // 1008 px. It is never shorter than the header height below.
        var lottieHeight = screenWidth * 1050 / 1125
        val flHeight = UIUtils.dpToPx(304f) + StatusBarHeightUtil.getStatusBarHeight(context)
        if (lottieHeight < flHeight) {
            lottieHeight = flHeight
        }
        fl_top.layoutParams.height = flHeight
        lottie_top.layoutParams.height = lottieHeight
        lottie_top.setComposition(
            PAGFile.Load(context?.assets, "anim/live/create_game_live.pag")
        )
        lottie_top.setRepeatCount(0)
        lottie_top.setScaleMode(1)
        initListener()

        if ((roomTypesJson?.list?.size ?: 0) > 0) {
            val gameList: MutableList<GameTagJson> = ArrayList()
            var tempTag: String? = null
            val count = roomTypesJson?.list?.size ?: 0
            for (i in 0 until count) {
                val roomTypeJson = roomTypesJson?.list?.get(i)
                if (roomTypeJson?.room_type == RoomInstance.TYPE_GAME) {
                    this.roomTypeJson = roomTypeJson
                    // This preference is written by onClick, so the last tag the user picked is
                    // offered again.
                    val tag = AppInstances.getCommonPreference().getString("key_create_tag", null)
                    var tagIsEmpty = false
                    val list = roomTypeJson.list
                    // A saved tag is used only if the current list still contains it. A tag that
                    // is no longer offered is ignored.
                    if (!tag.isNullOrEmpty() && list != null) {
                        for (tagJson in list) {
                            if (tagJson.game_tag == tag) {
                                tagIsEmpty = true
                            }
                        }
                        if (tagIsEmpty) {
                            tempTag = tag
                        }
                    }
                    val tl =
                        roomTypesJson?.list?.get(i)?.list?.size ?: 0 //默认选择游戏
                    if (tl > 0) {
                        roomTypesJson?.list?.get(i)?.list?.let { list ->
                            for (json in list) {
                                gameList.add(json)
                                // All tags go into gameList. The create_rec tag is chosen only
                                // while no saved tag was found, and the first such tag wins.
                                if (tempTag.isNullOrEmpty() && json.create_rec == true)
                                    tempTag = json.game_tag
                            } //第一个默认游戏，一个都没有就设置第一个是默认的

                        }
                        if (tempTag.isNullOrEmpty()) {
                            tempTag = roomTypesJson?.list?.get(i)?.list?.get(0)?.game_tag
                        }
                    }
                    // Only the first game entry is used, and any later ones are skipped.
                    break
                }
            }
            // This 10dp leading spacer is not a GameTypeView, so uddateType passes over it.
            val space = View(context)
            val layoutParams = LinearLayout.LayoutParams(UIUtils.dpToPx(10f), 0)
            space.layoutParams = layoutParams
            layout_switch_room_type.addView(space)
            for (json in gameList) {
                val rtcTypeView = context?.let {
                    GameTypeView(it)
                }
                rtcTypeView?.setData(json)

                val layoutParams: ViewGroup.MarginLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                layout_switch_room_type.addView(
                    rtcTypeView,
                    layoutParams
                )
                rtcTypeView?.setOnClickListener(this)
            }
            // This runs after the views are added, so each one gets its selected state.
            uddateType(tempTag);
            if (gameList.size>3){
                // Posting waits for layout so the width is measured. In RTL the strip starts
                // scrolled to its far end, for example a width of 1500 on a 1080 screen gives
                // scrollX 420. The scroll hint then runs after 1.5 s.
                switchRoomTypeHSV.post {
                    if (layout_switch_room_type.width>UIUtils.getScreenWidth()){
                            if (Language2Util.isRtl()){
                                switchRoomTypeHSV.scrollX=layout_switch_room_type.width-UIUtils.getScreenWidth()
                            }
                        switchRoomTypeHSV.postDelayed(runnableObjectAnimator,1500)
                    }
                }
            }

        }

        tv_create_type.text = roomTypeJson?.header_title ?: ""
    }

    var scrollXObjectAnimator:ObjectAnimator?=null
    /**
     * Animates scrollX from start to end and back to start over 800 ms. This moves the strip 45dp
     * toward unseen items and back, leftward from the right end in RTL. The null check stops it
     * when the view is already gone.
     */
    val runnableObjectAnimator:Runnable= Runnable {
        if (layout_switch_room_type==null){return@Runnable}
        var stratX =0
        var endX=dp45
        if (Language2Util.isRtl()){
            stratX =layout_switch_room_type.width-UIUtils.getScreenWidth()
            endX=stratX-dp45
        }
        scrollXObjectAnimator=ObjectAnimator.ofInt(switchRoomTypeHSV, "scrollX", stratX, endX,stratX)
        scrollXObjectAnimator?.duration=800
        scrollXObjectAnimator?.start()
    }

    val dp45:Int by lazy {
        UIUtils.dpToPx(45f)
    }
    /**
     * When set, this makes the next onTextChanged return early, because that call comes from the
     * watcher's own setText.
     */
    var resetText = false
    var oldString: String? = null
    var editCount = 0
    fun initListener() {
        et_room_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (resetText) {//重置操作更改后未点击的强制刷新操作
                    resetText = false
                    return
                }
                // A positive value means a net insertion. A deletion or replacement only records
                // the current text.
                val value = count - before
                //输入操作
                if (value > 0) {
                    // Text longer than 35 units of StringUtil.length is rejected. The toast is
                    // rate-limited through ToastUtil.isShowToast(1000).
                    if (StringUtil.length(s.toString()) > 35) {
                        if (ToastUtil.isShowToast(1000)) {
                            ToastUtil.showLENGTH_SHORT(getString(R.string.Type_up_to_num_words, "35"))
                        }
                        // The flag must be set before setText, since setText fires this listener
                        // again.
                        resetText = true
                        // The previous accepted text is restored. If there is none, for example
                        // after a long paste into an empty field, the input is cut to its first 35
                        // units.
                        if (!oldString.isNullOrEmpty()) {
                            //超出总长度，旧字符串保持
                            et_room_name.setText(oldString)
                        } else {
                            oldString = StringUtil.LeftStr(s.toString(), 35)?.toString()
                            et_room_name.setText(oldString)
                        }
                        val text = (et_room_name.text as Spannable?)
                        if (!text.isNullOrEmpty()) {
                            try {
                                // Moves the cursor to the end of the replaced text. A failure here
                                // is ignored.
                                et_room_name.setSelection(text.length)
                            } catch (e: Exception) {
                            }
                        }
                    } else {
                        oldString = s.toString()
                    }
                } else {
                    oldString = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                editCount++
            }
        })
    }

    fun create() {
        // Returns without a request if the fragment is detached or its views are gone.
        if (!isAdded || et_room_name==null){return}
        var roomName =
            et_room_name.text.toString().trim()
        if (roomName.isEmpty()) {
            // An empty or blank name is replaced by the Welcome_Everyone string.
            roomName = resources.getString(R.string.Welcome_Everyone)
        }
        roomApi.roomCreate(roomName, null, null, null, roomTypeJson?.room_type, game_tag)
            .compose(bindUntilEvent())
            .mainThread()
            .progressSubscribe({ roomDetailJson: RoomDetailJson? ->
                fl_top?.post {
                    val `object` = JSONObject()
                    `object`.put("type", 1) // 表示创建房间，进入直播间
                    // A missing room id is passed as 0. The type 1 entry marks this as entering a
                    // newly created room.
                    OpenRoomUtils.openRoom(
                        context,
                        roomDetailJson?.room_info?.room_id ?: 0L,
                        "host_enter",
                        `object`
                    )
                }
            }, context)
    }

    override fun onClick(v: View?) {
        // The click is handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v is GameTypeView) {
                // Saves the tag so onViewCreated selects it again next time.
                AppInstances.getCommonPreference().edit().putString("key_create_tag", v.gameTagJson?.game_tag).apply()
                uddateType(v.gameTagJson?.game_tag)
            }
        }
    }

    /**
     * Marks every GameTypeView whose tag equals game_tag as selected and the rest as unselected.
     */
    fun uddateType(game_tag: String?) {
        this.game_tag = game_tag
        val l = layout_switch_room_type.childCount
        for (i in 0 until l) {
            val childAt = layout_switch_room_type.getChildAt(i)
            if (childAt is GameTypeView) {
                val create_tag = childAt.gameTagJson?.game_tag
                childAt.setSelect(game_tag == create_tag)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting delays playback until the view has been laid out.
        lottie_top?.post {
            lottie_top?.play()
        }
    }

    override fun onDestroyView() {
        // Cancels the animator and any pending scroll hint so that neither one touches views after
        // they are destroyed.
        scrollXObjectAnimator?.cancel()
        switchRoomTypeHSV?.removeCallbacks(runnableObjectAnimator)
        super.onDestroyView()
    }
}
