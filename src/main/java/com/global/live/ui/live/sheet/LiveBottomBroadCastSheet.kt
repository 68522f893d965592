/*
 * Shows a bottom sheet where the user picks a broadcast topic, writes a message of at most
 * MAX_COUNT units as measured by StringUtil.length, and publishes it for the current room. The
 * init block fills the text field, picks the starting topic and wires both lists; tapping a topic
 * replaces the suggestion list, and tapping a suggestion appends it to the text. A TextWatcher
 * keeps the counter and the confirm button's selected state in step with the text, and that state
 * gates onClick. Confirm may show a dialog based on room state before publish, which on success
 * writes the new broadcast into RoomInstance and dismisses. The soft input monitor started in init
 * is stopped in dismiss.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.BroadCastListJson
import com.global.base.json.live.BroadCastTopicItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletLinearLayout
import com.solvevio.util.AndroidPlatformUtil

/**
 * With oldChange the text and topic come from the room's current broadcast; otherwise a non-null
 * broadcastData supplies them. newGuide only matters when from is null.
 */
class LiveBottomBroadCastSheet(activity: Activity, var mData: BroadCastListJson, newGuide: Boolean = false,
                               oldChange: Boolean = false, broadcastData: BroadCastTopicItemJson? = null, from: String? = null) : BaseBottomSheet(activity), View.OnClickListener, SoftInputMonitor.Listener {

    /**
     * Created on first use, which is a confirm tap or a publish.
     */
    private val roomApi by lazy { RoomApi() }
    /**
     * Both adapters are shared state: a topic tap rewrites topicMesAdapter's data, and publish
     * reads topicAdapter's curPosition to pick the topic id.
     */
    var topicAdapter: TopicAdapter? = null
    var topicMesAdapter: TopicMesAdapter? = null

    init {
        id = R.id.id_broadcast
        // An explicit from wins; otherwise newGuide picks "first_pop" and false picks "every_pop".
        val fromValue = from ?: if (newGuide) "first_pop" else "every_pop"
        liveEvent(context, "show", "release_topup", hashMapOf("from" to fromValue, "room_type" to RoomInstance.instance.type, "room_id" to RoomInstance.instance.roomId))
        findViewById<TextView>(R.id.tv_count).text = "0/${MAX_COUNT}"
        // Callbacks arrive in onSoftInputVisibilityChanged; dismiss stops this monitor again.
        SoftInputMonitor.from(activity).startMonitor(this)
        val el =findViewById<RtlEditText>(R.id.ed_text)
        el.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val last = s.toString()
                // Trimming drops spaces and control characters at both ends, so they add nothing
                // to the counter, and text made only of whitespace takes the empty branch.
                val trim = last.trim { it <= ' ' }
                if (trim.isNotEmpty()) {
                    s?.let {
                        val length = trim.let { it2 ->
                            StringUtil.length(it2)
                        }
                        findViewById<TextView>(R.id.tv_count).text = "${length}/${MAX_COUNT}"
                    }
                    trim.let {
                        // Exactly MAX_COUNT is still accepted: a trimmed length of 100 enables
                        // confirm, while 101 turns the counter red and disables it.
                        if (StringUtil.length(it) > MAX_COUNT) {
                            findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.live_red))
                            comfirmSelect(false)
                        } else {
                            findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.live_white_60))
                            comfirmSelect(true)
                        }
                    }
                } else {
                    // Empty or whitespace-only text resets the counter and disables confirm.
                    findViewById<TextView>(R.id.tv_count).text = "0/${MAX_COUNT}"
                    findViewById<TextView>(R.id.tv_count).setTextColor(ContextCompat.getColor(context, R.color.live_white_60))
                    comfirmSelect(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The watcher is already attached, so setText here also refreshes the counter and the
        // confirm state. The cursor goes to the end, falling back to 0 when desc is null.
        if (oldChange) {
            findViewById<RtlEditText>(R.id.ed_text).setText(RoomInstance.instance.roomDetailJson?.broadcast?.desc)
            findViewById<RtlEditText>(R.id.ed_text).setSelection(RoomInstance.instance.roomDetailJson?.broadcast?.desc?.length
                    ?: 0)
        } else {
            broadcastData?.let {
                findViewById<RtlEditText>(R.id.ed_text).setText(broadcastData.desc)
                findViewById<RtlEditText>(R.id.ed_text).setSelection(it.desc?.length ?: 0)

            }
        }
        // indexOfFirst gives -1 when no topic matches, such as a list with no default item; a null
        // list gives 0 through the elvis.
        var cur: Int = mData.list?.indexOfFirst {
            if (oldChange) {
                it.topic_id == RoomInstance.instance.roomDetailJson?.broadcast?.topic_id
            } else if (broadcastData != null) {
                it.topic_id == broadcastData.topic_id
            } else {
                it.default == true
            }
        } ?: 0
        // Clamping makes the first topic the fallback selection, so -1 never reaches the adapter.
        if (cur < 0) {
            cur = 0
        }
        topicAdapter = TopicAdapter().apply {
            curPosition = cur
        }
        // The list is handed over by reference, so TopicAdapter.myData and mData.list are the same
        // list when the latter is non-null.
        topicAdapter?.myData = mData.list ?: arrayListOf()
        findViewById<RecyclerView>(R.id.rv_topic).adapter = topicAdapter
        var layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_topic).layoutManager = layoutManager
        // Brings the preselected topic into view in the horizontal list.
        findViewById<RecyclerView>(R.id.rv_topic).scrollToPosition(cur)

        topicMesAdapter = TopicMesAdapter()
        // getOrNull keeps an empty topic list from failing here, since cur is 0 even then.
        topicMesAdapter?.myData = mData.list?.getOrNull(cur)?.rec_desc ?: arrayListOf()
        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_topic_mes).adapter = topicMesAdapter
        findViewById<RecyclerView>(R.id.rv_topic_mes).layoutManager = layoutManager
        findViewById<FilletLinearLayout>(R.id.ll_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_help).setOnClickListener(this)
    }

    /**
     * Besides styling, ll_confirm.isSelected is the flag onClick checks before publishing, so this
     * is the only switch that enables confirm.
     */
    fun comfirmSelect(isSelect: Boolean) {
        if (isSelect) {
            findViewById<FilletLinearLayout>(R.id.ll_confirm).isSelected = true
            findViewById<ImageView>(R.id.iv_confirm).alpha = 1f
            findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.live_white))
        } else {
            findViewById<FilletLinearLayout>(R.id.ll_confirm).isSelected = false
            findViewById<ImageView>(R.id.iv_confirm).alpha = 0.3f
            findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.live_white_30))
        }

    }

    /**
     * Holds the topics and a single selected index, curPosition, which publish also reads.
     */
    inner class TopicAdapter : RecyclerView.Adapter<TopicAdapter.TopicHolder>() {
        var myData: ArrayList<BroadCastTopicItemJson> = arrayListOf()
        var curPosition = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_live_topic, parent, false)
            return TopicHolder(view)
        }

        override fun onBindViewHolder(holder: TopicHolder, position: Int) {
            holder.bind(myData[position], position)
        }

        override fun getItemCount(): Int {
            return myData.size
        }

        inner class TopicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var pic = itemView.findViewById<WebImageView>(R.id.iv_pic)
            var name = itemView.findViewById<TextView>(R.id.tv_tag)
            var ll_content = itemView.findViewById<FilletLinearLayout>(R.id.ll_content)
            var mPosition = -1
            fun bind(data: BroadCastTopicItemJson, position: Int) {
                pic.setImageURI(data.img)
                // Selection is rebuilt from curPosition on every bind, because recycled holders
                // may still show an old highlight.
                ll_content.isSelected = curPosition == position
                name.text = data.topic
                mPosition = position
                // A tap loads the topic's suggestions, moves curPosition, rebinds the previous row
                // to clear its highlight, and marks this row directly without a rebind.
                itemView.setOnClickListener {
                    topicMesAdapter?.apply {
                        // rec_desc is taken by reference, so removing a suggestion later also
                        // removes it from this topic's data in mData.
                        myData = mData.list!![position].rec_desc ?: arrayListOf()
                    }
                    topicMesAdapter?.notifyDataSetChanged()
                    val lastPosition = curPosition
                    curPosition = position
                    if (lastPosition > -1) {
                        notifyItemChanged(lastPosition)
                    }
                    ll_content.isSelected = true
                    liveEvent(context, "click", "theme", hashMapOf("theme_id" to data.topic_id, "room_type" to RoomInstance.instance.type))
                }
            }
        }
    }


    /**
     * Lists the suggested phrases for the selected topic; tapping one appends it to the text and
     * removes it from the list.
     */
    inner class TopicMesAdapter : RecyclerView.Adapter<TopicMesAdapter.TopicMesHolder>() {
        var myData: ArrayList<String> = arrayListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicMesHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_live_topic_mes, parent, false)
            return TopicMesHolder(view)
        }

        override fun onBindViewHolder(holder: TopicMesHolder, position: Int) {
            holder.bind(myData[position], position)
        }

        override fun getItemCount(): Int {
            return myData.size
        }

        inner class TopicMesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var name = itemView.findViewById<TextView>(R.id.tv_tag)
            var mPosition = 0
            fun bind(data: String, position: Int) {
                // The "#" prefix is only for display; the phrase is appended to the text without
                // it.
                name.text = "#${data}"
                mPosition = position
                itemView.setOnClickListener {
                    // The append only runs when FastClickUtils.isFastClick() returns true.
                    if (FastClickUtils.isFastClick()) {
                        // The limit check uses the untrimmed text, unlike the watcher. With 95
                        // units typed, an 8-unit phrase gives 103 > 100, so only the toast shows
                        // and the text stays unchanged.
                        if (StringUtil.length(data) + StringUtil.length(findViewById<RtlEditText>(R.id.ed_text).text?.toString()) > MAX_COUNT) {
                            ToastUtil.showLENGTH_SHORT(R.string.Character_Upper)
                        } else {
                            // setText fires the watcher, and the cursor is then moved to the end
                            // of the combined text.
                            val curStr = findViewById<RtlEditText>(R.id.ed_text).text.toString() + data
                            findViewById<RtlEditText>(R.id.ed_text).setText(curStr)
                            AndroidPlatformUtil.showSoftInput(findViewById<RtlEditText>(R.id.ed_text), mActivity)
                            findViewById<RtlEditText>(R.id.ed_text).setSelection(curStr.length)
                            // Removal stops the same phrase from being appended twice. The range
                            // rebind refreshes mPosition on the rows that shifted up, so their
                            // later taps remove the right item.
                            myData.removeAt(mPosition)
                            notifyItemRemoved(mPosition)
                            notifyItemRangeChanged(mPosition, myData.size)
                            liveEvent(context, "click", "short_word", hashMapOf("text" to data, "room_type" to RoomInstance.instance.type))
                        }
                    }

                }
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_bottom_broadcast

    /**
     * when compares v with the looked-up views, so each branch matches only that exact view.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<FilletLinearLayout>(R.id.ll_confirm) -> {
                // Taps while the button is unselected (empty, blank or too-long text) do nothing.
                if (findViewById<FilletLinearLayout>(R.id.ll_confirm).isSelected) {
                    val broadcast = RoomInstance.instance.roomDetailJson?.broadcast
                    // Only the first matching case applies, in this order: a password-protected
                    // room, a non-zero room mode, a broadcast already known locally, and otherwise
                    // a server check. Each dialog calls publish only on confirm.
                    if (RoomInstance.instance.roomJson?.has_password == true) {
                        GLAlertDialog.Builder(context).setMessage(R.string.Current_lock).setConfirm(R.string.Confirm) {
                            publish()
                        }.setCancel(R.string.cancel).show()
                    } else if ((RoomInstance.instance.roomJson?.mode_id ?: 0L) != 0L) {
                        // The mode name comes from roomDetailJson.room_info.mode_id; a null or
                        // unknown id falls back to publish_mode.
                        GLAlertDialog.Builder(context).setMessage(resources.getString(R.string.mode_publish, resources.getString(
                                when (RoomInstance.instance.roomDetailJson?.room_info?.mode_id) {
                                    0L -> R.string.publish_mode
                                    1L -> R.string.friend_mode
                                    2L -> R.string.family_mode
                                    3L -> R.string.lock_mode
                                    else -> R.string.publish_mode
                                })), resources.getString(R.string.tip)).setConfirm(R.string.Confirm) {
                            publish()
                        }.setCancel(R.string.cancel).show()
                    } else if (broadcast?.member != null) {
                        GLAlertDialog.Builder(context).setMessage(resources.getString(R.string.Current_broadcast_who, RoomInstance.instance.roomDetailJson?.broadcast?.member?.name)).setConfirm(R.string.Confirm) {
                            publish()
                        }.setCancel(R.string.cancel).show()
                    } else {
                        // The server is asked whether the room already has a broadcast; if none is
                        // returned, publish runs at once without a dialog.
                        roomApi.getBroadcastByRoomid(RoomInstance.instance.roomId).mainThread().progressSubscribe({
                            if (it?.broadcast != null) {
                                GLAlertDialog.Builder(context).setMessage(resources.getString(R.string.Current_broadcast_who, it.broadcast?.member?.name)).setConfirm(R.string.Confirm) {
                                    publish()
                                }.setCancel(R.string.cancel).show()
                            } else publish()
                        })
                    }
                }

            }
            findViewById<ImageView>(R.id.iv_help) -> {
                liveEvent(context, "click", "instruction")
                // Opens the broadcast manual URL from the live config.
                HiyaBase.openActivityByUrl(context, LiveConfig.liveConfig.web_url_config?.broadcast_manual_url)
            }
        }
    }

    /**
     * Sends the selected topic's id as an Int and the raw, untrimmed text. An empty topic list
     * gives a null topic id through getOrNull.
     */
    fun publish() {
        roomApi.publishBroadcast(0, RoomInstance.instance.roomId, topicAdapter?.myData?.getOrNull(topicAdapter?.curPosition
                ?: 0)?.topic_id?.toInt(), findViewById<RtlEditText>(R.id.ed_text).text?.toString()).mainThread().progressSubscribe({
            // Everything below runs only on success: a toast, the invite sheet, updating the local
            // broadcast and closing this sheet.
            ToastUtil.showLENGTH_SHORT(R.string.Successfully_Broadcast)
            LiveBottomInviteBroadCastSheet(context as Activity, needPublisher = true).showOption()
            // The selected topic item object itself becomes the room's broadcast, so the member
            // and desc writes below also change that item in the topic list.
            RoomInstance.instance.roomDetailJson?.broadcast = topicAdapter?.myData?.getOrNull(topicAdapter?.curPosition
                    ?: 0)
            RoomInstance.instance.roomDetailJson?.broadcast?.member = HiyaBase.user
            RoomInstance.instance.roomDetailJson?.broadcast?.desc = findViewById<RtlEditText>(R.id.ed_text).text.toString()
            dismiss()
        }, context)
    }

    /**
     * The status bar height is not used; only visibility and keyboard height are passed on.
     */
    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        ifSoftShow(visible, softInputHeight)
    }

    /**
     * While the keyboard is up, the confirm button and title are hidden and the content's top
     * margin shrinks from 16dp to 9.5dp to save room.
     */
    fun ifSoftShow(isShow: Boolean, softInputHeight: Int) {
        if (isShow) {
            findViewById<FilletLinearLayout>(R.id.ll_confirm).visibility = View.GONE
            findViewById<TextView>(R.id.tv_broadcast).visibility = View.GONE
            var rlp = findViewById<FilletLayout>(R.id.fl_content).layoutParams as LinearLayout.LayoutParams
            rlp.topMargin = UIUtils.dpToPx(9.5f)
            findViewById<FilletLayout>(R.id.fl_content).layoutParams = rlp
        } else {
            findViewById<FilletLinearLayout>(R.id.ll_confirm).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_broadcast).visibility = View.VISIBLE
            var rlp = findViewById<FilletLayout>(R.id.fl_content).layoutParams as LinearLayout.LayoutParams
            rlp.topMargin = UIUtils.dpToPx(16f)
            findViewById<FilletLayout>(R.id.fl_content).layoutParams = rlp
        }
        // The placeholder takes the keyboard height plus 6dp, so a reported height of 0 leaves
        // 6dp. requestLayout is needed because the params are changed in place.
        findViewById<View>(R.id.view_placeholder).layoutParams.height = softInputHeight + UIUtils.dpToPx(6f)
        findViewById<View>(R.id.view_placeholder).requestLayout()

    }

    /**
     * Stops the monitor registered in init and hides the keyboard before the sheet animates away.
     */
    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        SoftInputMonitor.from(mActivity).stopMonitor(this)
        AndroidPlatformUtil.hideSoftInput(mActivity)
        super.dismiss(animate, listener)
    }

    companion object {
        /**
         * A limit in StringUtil.length units, shared by the counter, the watcher's check and the
         * suggestion append check.
         */
        const val MAX_COUNT = 100
    }
}
