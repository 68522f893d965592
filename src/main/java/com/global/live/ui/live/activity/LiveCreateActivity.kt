/*
 * Runs a screen for creating a live room: the user picks a room type (chat or game), a game tag
 * from a list loaded from the server, a title and an optional cover image. Tapping the cover asks
 * for permissions, opens a single-image picker and then a square crop, and the cropped media is
 * kept in temp. Tapping start uploads temp first when it is set, stores the returned image id in
 * mAvatarID, then calls roomCreate and opens the new room. curRoomType, curGameItem, temp and
 * mAvatarID are the state that start() reads, and a received OpenRoomEvent finishes the activity.
 */
package com.global.live.ui.live.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.json.live.GameTagItemJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.PermissionEvent
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.event.OpenRoomEvent
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.solvevio.util.AndroidPlatformUtil

import java.io.File
import java.util.ArrayList

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_create_live.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers

class LiveCreateActivity : BaseParent2Activity(), View.OnClickListener{

    /**
     * Image id sent to roomCreate; it is 0 until an upload returns an id, and showAvatar resets it
     * to 0 whenever a new crop is shown.
     */
    private var mAvatarID: Long = 0
    /**
     * Request code for the picker; the crop result is matched by the literal 69 in setSelectMedia
     * instead.
     */
    private val reqCodeSelectPicture: Int = 100
    /**
     * Cropped cover waiting for upload; while it is non-null, every tap on start uploads it before
     * creating the room.
     */
    private var temp: LocalMedia? = null
    /**
     * Item chosen in the picker, held until the crop returns.
     */
    private var picked: LocalMedia? = null
    private val roomApi by lazy { RoomApi() }
    /**
     * Set to 2 for chat and 1000 for game in onClick, and passed unchanged to roomCreate.
     */
    var curRoomType:Int = 2
    /**
     * Filled by getGameList and read by GameAdapter for both item count and binding.
     */
    var curGameList = ArrayList<GameTagItemJson>()
    /**
     * Preset to the first loaded tag; its tag goes to roomCreate whatever room type is chosen.
     */
    private var curGameItem: GameTagItemJson? = null
    override fun initView() {
        StatusBarCompat.setLightStatusBar(window,false)
        // The content is pushed down by the status bar height so it starts below the bar.
        val height = StatusBarHeightUtil.getStatusBarHeight(this)
        val params = findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams
        params.topMargin = height
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Touching the root hides the keyboard; returning false lets the touch continue to other
        // handlers.
        rootView.setOnTouchListener { v, event ->
            AndroidPlatformUtil.hideSoftInput(this)
            false
        }
        wiv_cover.setImageResource(R.drawable.ic_habi_logo)
        wiv_cover.setOnClickListener(this)
        tv_start.setOnClickListener(this)
        et_title.hint = resources.getString(R.string.Habi_create_room_title,HiyaBase.getUser()?.name)
        et_title.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Over 35 units by StringUtil.length, the text is cut with LeftStr and the cursor
                // moved to the end. setText calls this watcher again, which stops once the text no
                // longer exceeds 35.
                if (StringUtil.length(s.toString()) > 35) {
                    var text = StringUtil.LeftStr(s.toString(), 35)
                    et_title.setText(text)
                    et_title.setSelection(text?.length?:0)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The tag list loads asynchronously, so the game button and list are filled in later.
        getGameList()
        // Chat starts selected, matching the initial curRoomType of 2.
        tv_room_type_chat.isSelected = true
        tv_room_type_game.isSelected = false
        tv_room_type_chat.setOnClickListener(this)
        tv_room_type_game.setOnClickListener(this)
    }

    private fun getGameList() {
        // Errors are ignored, so the game option only appears after a successful, non-empty load.
        roomApi.get_game_tag_list().mainThread().subscribe({
            if (it?.list.isNNNEmpty()){
                tv_room_type_game.visibility = View.VISIBLE
                curGameList.addAll(it?.list!!)
                // The first tag becomes the selection, so the list always opens with one row
                // highlighted.
                curGameItem = it?.list!![0]
                val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                rv_game_list.layoutManager = layoutManager
                val adapter = GameAdapter()
                rv_game_list.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        },{

        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_live
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(evt: OpenRoomEvent) {
        finish()
    }

    override fun onClick(v: View?) {
        // Chat hides the game list and shows the chat item; curGameItem is left as it was.
        if (v == tv_room_type_chat){
            this.curRoomType = 2
            tv_room_type_chat.isSelected = true
            tv_room_type_game.isSelected = false
            tv_game_title.text = resources.getString(R.string.habi_chat_room)
            rv_game_list.visibility = View.GONE
            fl_chat_item.visibility = View.VISIBLE
        }else if (v == tv_room_type_game){
            this.curRoomType = 1000
            tv_room_type_chat.isSelected = false
            tv_room_type_game.isSelected = true
            tv_game_title.text = resources.getString(R.string.Game)
            rv_game_list.visibility = View.VISIBLE
            fl_chat_item.visibility = View.GONE
            // The list may have been gone while the adapter was set, so a new layout pass is asked
            // for.
            rv_game_list.requestLayout()
        }else if(v == tv_start){
            // With a cover pending, start() runs only from the upload callback; without one, it
            // runs at once with the current mAvatarID.
            if (temp!=null){
                uploadImg()
            }else{
                start()
            }
        }else if(v == wiv_cover){
            // Only when storage and camera are granted is the picker opened with
            // reqCodeSelectPicture; a denial shows a toast and reports the denied permissions.
            PermissionProxy.with(this, object : PermissionProxyListener {
                override fun onGranted() {
                    MatisseHelper.openForSingleStaticImageSelect(this@LiveCreateActivity, reqCodeSelectPicture, MatisseActivity::class.java)
                }

                override fun onDenied(permissions: List<String>, cancel: Boolean) {
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                    PermissionEvent.report(1, permissions)
                }

                override fun onSettingBack() {

                }
            }).title(getString(R.string.turn_on_storage_to_preview_images))
                    .permissions(permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA)
                    .needGoSetting(true)
                    .start()
        }
    }

    private fun uploadImg() {
        val uploader = Uploader("avatar")
        // temp is sent as a one-item list.
        uploader.upload(ArrayList<LocalMedia>().apply { add(temp!!) }, "avatar", null, object : UploadFinishCallback {
            override fun onUploadFinished(videoIds: MutableList<Long>?, imgIds: MutableList<Long>?, medias: ArrayList<LocalMedia>?) {
                // Only the first image id is used; an empty or null id list ends here without
                // creating a room.
                if (imgIds?.isNotEmpty() == true){
                    mAvatarID = imgIds[0]
                    start()
                }
            }

            override fun onUploadFailed(e: Throwable) {
                // A failed upload shows the error and does not create the room.
                ToastUtil.showLENGTH_SHORT(e)
                Loading.dismiss(this@LiveCreateActivity)
            }
        })
    }

    private fun start() {
        Loading.showLoading(this)
        // A blank or all-space title falls back to the hint, which holds the user's name; for
        // example, "   " trims to "" and the hint is sent.
        var title = et_title.text.toString().trim()
        if (title.isEmpty()){
            title = et_title.hint.toString()
        }
        roomApi.roomCreate(title, mAvatarID, null, null, curRoomType,curGameItem?.tag).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Loading.dismiss(this)
                    val obj = JSONObject()
                    obj.put("type",1)
                    // The room opens as host with a {"type":1} payload; a missing room id is
                    // passed as 0.
                    OpenRoomUtils.openRoom(this,it?.room_info?.room_id?:0,"host_enter",obj)
                },{
                    Loading.dismiss(this)
                    // On failure the loading view is dismissed and the server message is shown.
                    ToastUtil.showLENGTH_LONG(it.message)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are parsed; a result code of 96 only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            setSelectMedia(data, requestCode)
        } else if (resultCode == 96) {
            ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
        }
    }

    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) return//取消选择

        if (requestCode == reqCodeSelectPicture) {
            // The picker result is cast to a list of LocalMedia, so a different type would throw
            // here.
            val result = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            for (media in result) {
                // Media of type 1 is skipped; the first other item is cropped
                if (media.type != 1) {
                    // The pick is held until the crop returns RESULT_OK; only then does it become
                    // temp, so a cancelled or failed crop leaves temp as it was.
                    picked = media
                    val srcPath = media.path
                    try {
                        val uri = Uri.parse("file://${srcPath}")
                        // A null path returns from the whole method, so no crop is started and
                        // temp is left unchanged.
                        val srcFile = File(uri.path?:return)
                        // The crop writes into the temp directory under the source file's name.
                        val destUri = Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, srcFile.name))
                        // A non-absolute uri returns without starting a crop.
                        if (uri.isAbsolute) {
                            val metrics = resources.displayMetrics
                            // The crop output size is the screen width in pixels.
                            Crop.squareCrop(this, uri, destUri, metrics.widthPixels, getString(R.string.tailor_the_cover))

                        } else {
                            return
                        }

                    } catch (e: Exception) {
                    }
                    // Only the first item that is not type 1 is handled; the loop ends after it.
                    return
                }
            }
        } else if (requestCode == 69) {
            val output = Crop.getOutput(data)
            temp = picked
            // temp is the same object as picked, with its path changed to the cropped file; a null
            // output leaves the path null.
            temp?.path= output?.path
            showAvatar()
        }
    }

    private fun showAvatar() {
        // Clears the id of any earlier upload; the new cover gets its own id from uploadImg.
        mAvatarID = 0
        wiv_cover.setImagePath(temp?.path)
    }

    /**
     * Reads curGameList and curGameItem each time a row binds, so a change to either shows after
     * notifyDataSetChanged.
     */
    inner class GameAdapter: RecyclerView.Adapter<GameAdapter.GameHoler>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHoler {
            var view = LayoutInflater.from(this@LiveCreateActivity).inflate(R.layout.item_room_type_create_game,null)
            return GameHoler(view)
        }

        override fun onBindViewHolder(holder: GameHoler, position: Int) {
            val data = curGameList[position]
            holder.bind(data)
        }

        override fun getItemCount(): Int {
            return curGameList.size
        }

        inner class GameHoler(view: View): RecyclerView.ViewHolder(view){
            var wiv_icon = itemView.findViewById<WebImageView>(R.id.wiv_icon)
            var game_name = itemView.findViewById<TextView>(R.id.game_name)
            var view_game_cover = itemView.findViewById<View>(R.id.view_game_cover)
            fun bind(data: GameTagItemJson) {
                wiv_icon.setImageURI(data.icon)
                game_name.text = data.name
                // Rows are matched to the selection by tag: the selected one has full opacity and
                // its cover view, and the others are half transparent.
                if (data.tag == curGameItem?.tag){
                    itemView.alpha = 1f
                    view_game_cover.visibility = View.VISIBLE
                }else{
                    itemView.alpha = 0.5f
                    view_game_cover.visibility = View.GONE
                }
                itemView.setOnClickListener{
                    // A tap changes the selection and rebinds every row, so the old highlight is
                    // cleared.
                    setCurGameItem(data)
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun getCurGameItem() = curGameItem
    fun setCurGameItem(curGameItem: GameTagItemJson?) {
        this.curGameItem = curGameItem
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, LiveCreateActivity::class.java))
        }
    }

}
