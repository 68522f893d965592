/*
 * Runs the host's room settings screen: it fills its views from the shared RoomInstance state,
 * turns each switch, menu and picker into a RoomApi request, and writes accepted values back into
 * RoomInstance. Data comes in through initView, which also registers onRoomChangedListener, and
 * through onResume and the listener's updateDetail, which both call setData. Switch changes go
 * through confirm dialogs or direct requests whose trailing callbacks set the switch back, and the
 * isPressed guards stop those programmatic resets from sending new requests. A cover change runs
 * picker, crop, upload and roomUpdate in that order, with the chosen media held in temp between
 * the steps.
 */
package com.global.live.ui.live.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.compat.statusbar.StatusBarCompat
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.home.sheet.SelectMicCntSheet
import com.global.live.ui.live.RoomDialogUtils
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.sheet.MembershipFeeSheet
import com.global.live.ui.live.sheet.SelectEffectBottomSheet
import com.global.live.utils.LiveConfig
import com.global.live.widget.AppSwitch
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.MenuItemView2
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File
import org.json.JSONObject

/**
 * 主播房间设置页面
 */
class LiveSetActivity : BaseParent2Activity(), View.OnClickListener {
    private val roomApi by lazy { RoomApi() }
    /**
     * Media picked in the image picker. It is kept until the crop result arrives so its path can
     * be replaced by the cropped file before sendCoverImageToServer uploads it.
     */
    private var temp: LocalMedia? = null
    /**
     * Request code for the cover picker; setSelectMedia parses a picker result only when it
     * carries this code.
     */
    private val reqCodeSelectPicture = 100
    /**
     * Read from the "from" intent extra and attached to the effect-sheet analytics events.
     */
    var from: Int = 0
    /**
     * Set after opening the cash back page, so the next onResume calls
     * RoomHeartManager.refreshDetail once and then clears it.
     */
    var isRefresh: Boolean = false
    /**
     * True while a visitor mic setting request is pending. Meanwhile setData leaves
     * switch_permission_mic alone, so a refresh carrying the old up_mic_status does not flip the
     * switch the user just moved.
     */
    var updateVisitorSetting = false
    override fun getLayoutResId() = R.layout.activity_live_set
    /**
     * Registered in initView and removed in onDestroy; it keeps the screen in step with room
     * updates.
     */
    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            // Updates that arrive while paused are dropped; onResume calls setData with the
            // current roomJson anyway.
            if (!isResume) return
            setData(newsDetailJson.room_info)
        }

        // Closes the settings screen when the room finishes, whatever room id is passed.
        override fun onFinish(room_id: Long) {
            finish()
        }
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        from = intent.getIntExtra("from", 0)
        // With no current room there is nothing to edit, so the screen closes before any click
        // handler or listener is set up.
        if (RoomInstance.getInstance().isEmpty()) {
            finish()
            return
        }
        findViewById<View>(R.id.wiv_room_cover).setOnClickListener(this)
        findViewById<View>(R.id.ll_room_name).setOnClickListener(this)
        findViewById<View>(R.id.menu_room_mode).setOnClickListener(this)
        findViewById<View>(R.id.menu_Tag).setOnClickListener(this)
        findViewById<View>(R.id.tv_leave_the_room).setOnClickListener(this)
        findViewById<View>(R.id.menu_Theme).setOnClickListener(this)
        findViewById<View>(R.id.menu_Blocked_List).setOnClickListener(this)
        findViewById<View>(R.id.ll_ticket).setOnClickListener(this)
        findViewById<View>(R.id.menu_room_reward).setOnClickListener(this)
        findViewById<View>(R.id.ll_effect).setOnClickListener(this)
        findViewById<View>(R.id.ll_num_mic).setOnClickListener(this)
        val micNum = findViewById<TextView>(R.id.tv_num_mic)
        val roomDetailJson = RoomInstance.getInstance().roomDetailJson
        // The label shows max_mic_cnt plus one, with 8 as the fallback; a stored 8 and a missing
        // value both show "9".
        val max_mic_cnt = roomDetailJson?.mic_room_info?.max_mic_cnt ?: 8
        micNum.setText("" + (max_mic_cnt + 1))
        // The default -1 means the room mode menu has never been clicked, so the red dot shows;
        // onClick writes 1 under this key and hides it.
        if (AppInstances.getCommonPreference().getInt("key_activity_set_room_mode", -1) < 0) {
            findViewById<View>(R.id.iv_room_mode_red).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.iv_room_mode_red).visibility = View.GONE
        }
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        // isPressed is true only for a user touch, so the setChecked calls from setData and from
        // the dialog and request callbacks start no new request. Checked opens the room and
        // unchecked closes it, each after a confirm dialog.
        findViewById<AppSwitch>(R.id.switch_room_visible).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                roomStart()
            } else {
                roomStop()
            }
        }
        findViewById<MenuItemView2>(R.id.menu_Theme).setLeftTextColor(ContextCompat.getColor(this, R.color.TC_1))
        findViewById<MenuItemView2>(R.id.menu_Theme).setRightTextColor(ContextCompat.getColor(this, R.color.TC_2))
        findViewById<MenuItemView2>(R.id.menu_room_reward).setLeftTextColor(ContextCompat.getColor(this, R.color.TC_1))
        findViewById<MenuItemView2>(R.id.menu_room_reward).setRightTextColor(ContextCompat.getColor(this, R.color.TC_2))
        findViewById<MenuItemView2>(R.id.menu_Blocked_List).setLeftTextColor(ContextCompat.getColor(this, R.color.TC_1))
        findViewById<MenuItemView2>(R.id.menu_Blocked_List).setRightTextColor(ContextCompat.getColor(this, R.color.TC_2))
        // Checked sends up_mic_status 0 and unchecked sends 1, matching setData, which shows the
        // switch checked when up_mic_status is 0.
        findViewById<AppSwitch>(R.id.switch_permission_mic).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                updateVisitorSetting(0)
            } else {
                updateVisitorSetting(1)
            }
        }
        // Checked means room_history_msg is 0, and a missing value counts as 0; toggling sends 0
        // for on and 1 for off through misScwitchCtl.
        findViewById<AppSwitch>(R.id.switch_view_historical_messages).setChecked(
                (RoomInstance.getInstance().roomJson?.room_history_msg ?: 0) == 0)
        findViewById<AppSwitch>(R.id.switch_view_historical_messages).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                misScwitchCtl(0)
            } else {
                misScwitchCtl(1)
            }
        }
        // Checked only when down_mic_emoji is exactly 0, so a missing room detail leaves the
        // switch unchecked.
        findViewById<AppSwitch>(R.id.switch_view_send_emotions).setChecked(
                RoomInstance.getInstance().roomDetailJson?.down_mic_emoji == 0L)
        findViewById<AppSwitch>(R.id.switch_view_send_emotions).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                misEmojiScwitchCtl(0)
            } else {
                misEmojiScwitchCtl(1)
            }
        }
        // A no_disturb_status of 1 shows as checked, and the listener below sends 1 when checked
        // and 0 when unchecked.
        findViewById<AppSwitch>(R.id.switch_view_disturb).setChecked(
                RoomInstance.getInstance().roomDetailJson?.no_disturb_status == 1)
        // When the room detail says the setting may not change, or gives no value,
        // view_disturb_click is shown, and clicking it shows the habi_not_disturb_tip toast.
        if (RoomInstance.getInstance().roomDetailJson?.enable_update_disturb_status == false
                || RoomInstance.getInstance().roomDetailJson?.enable_update_disturb_status == null) {
            findViewById<View>(R.id.view_disturb_click).visibility = View.VISIBLE
            findViewById<View>(R.id.view_disturb_click).setOnClickListener {
                ToastUtil.showLENGTH_SHORT(R.string.habi_not_disturb_tip)
            }
        }

        findViewById<AppSwitch>(R.id.switch_view_disturb).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                roomUpdateDisturb(1)
            } else {
                roomUpdateDisturb(0)
            }
        }
        // Until the theme menu has been opened once (stored value below 1), it shows the
        // Custom_theme status text; onClick stores 1 and clears the text.
        if (AppInstances.getCommonPreference().getInt("key_bottom_activity_set_theme", -1) < 1) {
            findViewById<MenuItemView2>(R.id.menu_Theme).setRightStatusText(getString(R.string.Custom_theme))
        }
        // The reward entry shows only when show_room_bonu is exactly true; false and null both
        // hide it.
        if(LiveConfig.liveConfig.show_room_bonu == true) {
            findViewById<View>(R.id.menu_room_reward).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.menu_room_reward).visibility = View.GONE
        }
        findViewById<View>(R.id.menu_Tag).visibility = View.GONE
        setEffectStatus()
        // Only is_show_not_disturb == true makes the row and its tip visible; other values leave
        // their visibility unchanged.
        if (RoomInstance.getInstance().roomDetailJson?.is_show_not_disturb == true) {
            findViewById<View>(R.id.ll_disturb).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_disturb_tip).visibility = View.VISIBLE
        }
        // Only managers see the room type entry and get a click handler for it, which opens
        // RoomChangeTypeActivity.
        if (RoomInstance.getInstance().isManager()) {
            findViewById<View>(R.id.menu_room_type).visibility = View.VISIBLE
            findViewById<View>(R.id.menu_room_type).setOnClickListener(this)
        } else {
            findViewById<View>(R.id.menu_room_type).visibility = View.GONE
        }
    }

    /**
     * Maps room_effects_switch.status to its label: 3 gives Sound, 2 gives Animation_and_Sound,
     * and 1, any other value or a missing switch gives Not_Close.
     */
    private fun setEffectStatus() {
        val status = RoomInstance.getInstance().roomDetailJson?.room_effects_switch?.status
        if (status == 3) {
            findViewById<FakeBoldTextView>(R.id.tv_effect_status).setText(resources.getString(R.string.Sound))
        } else if (status == 2) {
            findViewById<FakeBoldTextView>(R.id.tv_effect_status).setText(resources.getString(R.string.Animation_and_Sound))
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_effect_status).setText(resources.getString(R.string.Not_Close))
        }
    }

    override fun onClick(v: View?) {
        // Every branch runs only when FastClickUtils.isFastClick() returns true; otherwise the
        // click does nothing. Each branch compares v with a view found again by id.
        if (FastClickUtils.isFastClick()) {
//        通用点击处理
            if (v == findViewById<View>(R.id.wiv_room_cover)) {
                openImageSelect(reqCodeSelectPicture)
            } else if (v == findViewById<View>(R.id.ll_room_name)) {
                LiveEditTitleActivity.open(this)
            } else if (v == findViewById<View>(R.id.menu_room_mode)) {
                // Storing 1 marks the mode menu as visited, so later openings of this screen hide
                // the red dot from the start.
                AppInstances.getCommonPreference().edit().putInt("key_activity_set_room_mode", 1)
                        .apply()
                LiveEditModeActivity.open(this)
                findViewById<View>(R.id.iv_room_mode_red).visibility = View.GONE
            } else if (v == findViewById<View>(R.id.menu_Tag)) {
                LiveEditTagActivity.open(this)
            } else if (v == findViewById<View>(R.id.tv_leave_the_room)) {
                RoomDialogUtils.roomEdit(this)
            } else if (v == findViewById<View>(R.id.menu_Theme)) {
                // The first theme visit opens ThemeActivity with 2 and records 1; later visits use
                // the plain open.
                if (AppInstances.getCommonPreference().getInt("key_bottom_activity_set_theme", -1) < 1) {
                    ThemeActivity.open(this, 2)
                    AppInstances.getCommonPreference().edit()
                            .putInt("key_bottom_activity_set_theme", 1).apply()
                } else {
                    ThemeActivity.open(this)
                }
                findViewById<MenuItemView2>(R.id.menu_Theme).setRightStatusText(null)
            } else if (v == findViewById<View>(R.id.menu_Blocked_List)) {
                ShutListActivity.open(this)
            } else if (v === findViewById<View>(R.id.ll_ticket)) {
                MembershipFeeSheet(this).showOption()
            } else if (v === findViewById<View>(R.id.menu_room_reward)) {
                // Opening the cash back page sets isRefresh, so the room detail is refreshed when
                // the user returns.
                HiyaBase.openActivityByUrl(this,
                        LiveConfig.liveConfig.web_url_config?.cash_back_url)
                isRefresh = true
            } else if (v === findViewById<View>(R.id.ll_num_mic)) {
                // The mic count cannot change while pk_new_info is set: a toast is shown and no
                // sheet opens.
                if (RoomInstance.getInstance().roomJson?.pk_new_info != null) {
                    ToastUtil.showLENGTH_SHORT(R.string.habi_pk_mic_change)
                    return
                }
                showMicCntDialog()
            } else if (v === findViewById<View>(R.id.menu_room_type)) {
                RoomChangeTypeActivity.open(this)
            } else if(v ===findViewById<View>(R.id.ll_effect)){
                // Each option's tag is its string resource id, which onSheetItemClicked maps back
                // to status 3, 2 or 1, and the current status decides which option starts
                // selected. Only the Sound and Animation_and_Sound options carry the tip text.
                val data = ArrayList<BaseSelectBottomSheet.OptionItem>()
                data.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Sound), R.string.Sound,
                        RoomInstance.getInstance().roomDetailJson?.room_effects_switch?.status ==3).apply { tipText = resources.getString(R.string.Cancel_after_host) })
                data.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Animation_and_Sound), R.string.Animation_and_Sound,
                        RoomInstance.getInstance().roomDetailJson?.room_effects_switch?.status ==2).apply { tipText = resources.getString(R.string.Cancel_after_host) })
                data.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Not_Close), R.string.Not_Close,
                        RoomInstance.getInstance().roomDetailJson?.room_effects_switch?.status ==1))
                val listener: BaseSelectBottomSheet.OnSheetItemClickListener = object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                        if (tag == R.string.Sound) {
                            selectEffect(3)
                        } else if (tag == R.string.Animation_and_Sound) {
                            selectEffect(2)
                        } else if (tag == R.string.Not_Close) {
                            selectEffect(1)
                        }
                    }
                }
                val dialog = SelectEffectBottomSheet(this, listener)
                dialog.addItems(data)
                dialog.showOption()
                // Logs that the sheet was shown, with the from value; selectEffect logs the chosen
                // option.
                liveEvent("show", "room_settingpage_blockeffect", hashMapOf<String, Any>("from" to from))
            }
        }
    }

    /**
     * resultMicCnt starts as the count on screen and is replaced on each tap; confirm sends the
     * last value. Example: a max_mic_cnt of 8 gives 9 and preselects tv_9, and tapping tv_11 then
     * sets 12.
     */
    private fun showMicCntDialog() {
        var resultMicCnt: Int
        val roomDetailJson = RoomInstance.getInstance().roomDetailJson
        val max_mic_cnt = roomDetailJson?.mic_room_info?.max_mic_cnt ?: 8
        resultMicCnt = max_mic_cnt + 1
        val dialog = SelectMicCntSheet(this)
        val tv_2 = dialog.findViewById<TextView>(R.id.tv_2)
        val tv_5 = dialog.findViewById<TextView>(R.id.tv_5)
        val tv_9 = dialog.findViewById<TextView>(R.id.tv_9)
        val tv_11 = dialog.findViewById<TextView>(R.id.tv_11)
        val tv_16 = dialog.findViewById<TextView>(R.id.tv_16)
        val tv_19 = dialog.findViewById<TextView>(R.id.tv_19)
        // Only counts 2, 5, 9, 12, 15 and 20 preselect an option; any other count opens the sheet
        // with nothing selected.
        when (resultMicCnt) {
            2 -> tv_2.isSelected= true
            5 -> tv_5.isSelected= true
            9 -> tv_9.isSelected= true
            12 -> tv_11.isSelected= true
            15 -> tv_16.isSelected= true
            20 -> tv_19.isSelected= true
        }
        tv_2.setOnClickListener {
            // resetMicDialogSelect clears all six options first, so only the tapped one stays
            // selected.
            resetMicDialogSelect(dialog)
            tv_2.isSelected= true
            resultMicCnt = 2
        }
        tv_5.setOnClickListener {
            resetMicDialogSelect(dialog)
            tv_5.isSelected= true
            resultMicCnt = 5
        }
        tv_9.setOnClickListener {
            resetMicDialogSelect(dialog)
            tv_9.isSelected= true
            resultMicCnt = 9
        }
        tv_11.setOnClickListener {
            resetMicDialogSelect(dialog)
            tv_11.isSelected= true
            resultMicCnt = 12
        }
        tv_16.setOnClickListener {
            resetMicDialogSelect(dialog)
            tv_16.isSelected= true
            resultMicCnt = 15
        }
        tv_19.setOnClickListener {
            resetMicDialogSelect(dialog)
            tv_19.isSelected= true
            resultMicCnt = 20
        }
        dialog.findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            // The server gets the seat count as chosen, while RoomInstance keeps it minus one to
            // match initView's plus one: choosing 12 stores a max_mic_cnt of 11 and shows "12".
            // The room type falls back to 0, and the sheet is dismissed only in the success
            // callback.
            roomApi.setMicCount(RoomInstance.getInstance().roomId, resultMicCnt,
                    RoomInstance.getInstance().type ?: 0).mainThread().progressSubscribe({
                RoomInstance.getInstance().roomDetailJson?.mic_room_info?.max_mic_cnt = resultMicCnt - 1
                findViewById<FakeBoldTextView>(R.id.tv_num_mic).setText(resultMicCnt.toString())
                dialog.dismiss()
            }, this)
        }
        dialog.showOption()
    }

    /**
     * The !! assumes all six option views exist in the sheet; showMicCntDialog also uses them
     * without null checks.
     */
    fun resetMicDialogSelect(dialog: SelectMicCntSheet) {
        dialog.findViewById<TextView>(R.id.tv_2)!!.isSelected = false
        dialog.findViewById<TextView>(R.id.tv_5)!!.isSelected= false
        dialog.findViewById<TextView>(R.id.tv_9)!!.isSelected= false
        dialog.findViewById<TextView>(R.id.tv_11)!!.isSelected= false
        dialog.findViewById<TextView>(R.id.tv_16)!!.isSelected= false
        dialog.findViewById<TextView>(R.id.tv_19)!!.isSelected= false
    }

    /**
     * The local status and its label change before the request is sent, and the error callback
     * only shows a toast.
     */
    fun selectEffect(status: Int) {
        liveEvent("click", "room_settingpage_blockeffect", hashMapOf<String, Any>("from" to from, "option" to status))
        RoomInstance.getInstance().roomDetailJson?.room_effects_switch?.status = status
        setEffectStatus()
        roomApi.updateEffectsSwitch(RoomInstance.getInstance().roomId, 1, status).mainThread().subscribe(
                 {
                },
                 { err: Throwable? -> ToastUtil.showLENGTH_SHORT(err) }
        )
    }
    override fun onResume() {
        super.onResume()
        // Every resume redraws the screen from the current roomJson, which covers updates that
        // updateDetail dropped while the screen was paused.
        setData(RoomInstance.getInstance().roomJson)
        if (isRefresh) {
            // Runs once per return from the cash back page, because the flag is cleared right
            // after.
            RoomHeartManager.getInstance().refreshDetail()
            isRefresh = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode, not requestCode. Any OK result goes to setSelectMedia, which
        // tells picker and crop results apart, and a resultCode of 96 only shows the
        // Change_picture toast.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }
            96 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
    }

    /**
     * A null intent ends the flow with no upload. For the picker, only the first media whose type
     * is not 1 is handled, because every path inside the loop returns.
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) {
            return
        }
        if (requestCode == reqCodeSelectPicture) {
            val selectList = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            for (media in selectList) {
                // Media of type 1 are skipped; if all of them are type 1, temp is left unchanged
                // and nothing is uploaded.
                if (media.type == 1) {
                    continue
                }
                temp = media
                val path: String = media.path
                try {
                    // The path becomes a file URI, and the crop output goes to a file with the
                    // same name in the temp directory.
                    val uri = Uri.parse("file://$path")
                    if (null != uri.path) {
                        val file = File(uri.path!!)
                        val cropUri = Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, file.name))
                        if (uri.isAbsolute) {
                            val screen_width = resources.displayMetrics.widthPixels
                            // Starts the crop screen, passing the screen width; its result returns
                            // through onActivityResult to the 69 branch below.
                            Crop.crop(this, uri, cropUri, screen_width,
                                resources.getString(R.string.crop_image), 300f, 300f)
                            return
                        }
                    }
                    // Reached when the URI has no path or is not absolute; temp is set, but no
                    // crop or upload starts.
                    return
                } catch (e: java.lang.Exception) {
                    //裁剪异常，直接发送
                    sendCoverImageToServer()
                    return
                }
            }
        } else if (requestCode == 69) {
            // The cropped file's path replaces temp's path before the upload; if temp is null,
            // sendCoverImageToServer returns without uploading.
            val resultUri: Uri? = Crop.getOutput(data)
            val resultPath: String? = resultUri?.path
            temp?.run {
                path = resultPath
            }
            sendCoverImageToServer()
        }
    }

    /**
     * 开启房间
     */
    private fun roomStart() {
        // The dialog cannot be closed except through ok or cancel. Cancel unchecks the switch
        // because the user's tap had already checked it. On success live_on becomes 1 and the
        // switch is checked; the trailing callback unchecks it.
        GLAlertDialog.Builder(this).setMessage(R.string.The_audience_will_enter_after_opening_the_room_cancel,
            R.string.Public_room)
            .setConfirm(R.string.ok) {
                roomApi.roomStart(RoomInstance.getInstance().roomId,
                        RoomInstance.getInstance().source
                ).mainThread().compose(bindUntilEvent()).progressSubscribe({
                    RoomInstance.getInstance().roomJson?.live_on=1
                    findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(true)
                }, this@LiveSetActivity, true, false, {
                    findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(
                            false)
                })
            }
            .setCancel(R.string.cancel) { findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(false) }
            .setCancelable(false)
            .show()
    }

    /**
     * 关闭房间
     */
    private fun roomStop() {
        // Mirrors roomStart: success stores live_on 0 and unchecks the switch, while cancel and
        // the trailing callback check it again, because the tap had already unchecked it.
        GLAlertDialog.Builder(this).setMessage(R.string.The_audience_will_be_forced_to_leave_afterclosing_the_room,
            R.string.Close_room)
            .setConfirm(R.string.ok) {
                roomApi.roomStop(RoomInstance.getInstance().roomId
                ).mainThread().compose(bindUntilEvent()).progressSubscribe({
                   RoomInstance.getInstance().roomJson?.live_on=0
                    findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(false)
                }, this@LiveSetActivity, true, false, {
                    findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(true)
                })
            }
            .setCancel(R.string.cancel) { findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(true) }
            .setCancelable(false)
            .show()
    }

    /**
     * Uploads the single media in temp under live_cover and passes the first returned image id to
     * roomUpdate. The loading view shown here is dismissed in both callbacks while the activity is
     * alive.
     */
    private fun sendCoverImageToServer() {
        if(temp==null)return
        Loading.showLoading(this)
        var uploader: Uploader = Uploader("live_cover")
        val medias=ArrayList<LocalMedia>()
        temp?.run {
            medias.add(this)
        }
       uploader.upload(medias, "live_cover", null, object : UploadFinishCallback {
           override fun onUploadFinished(
               videoIds: List<Long>?,
               imgIds: List<Long>?,
               medias: ArrayList<LocalMedia>?
           ) {
               // Once the activity is destroyed, the callback stops, leaving both the loading view
               // and roomUpdate untouched.
               if(isActivityDestroyed)return
               Loading.dismiss(this@LiveSetActivity)
               // A null or empty id list ends the flow without a room update.
               if(imgIds!= null&& imgIds.isNotEmpty()){
                   val mCoverID =imgIds[0]
                   roomUpdate(mCoverID)
               }
           }

           override fun onUploadFailed(e: Throwable) {
               ToastUtil.showLENGTH_SHORT(e)
               if(!isActivityDestroyed)
                   Loading.dismiss(this@LiveSetActivity)
           }
       })
    }


    /**
     * Returns early without roomJson. Otherwise it sends only the cover id, with the other fields
     * null and 2 as the last argument, and changes nothing locally on success.
     */
    fun roomUpdate(mCoverID: Long) {
        val roomJson = RoomInstance.getInstance().roomJson ?: return
        roomApi.roomUpdate(
                roomJson.room_id,
                null,
                mCoverID,
                null,
                null, null, null, 2
        ).mainThread().compose(bindUntilEvent()
        ).progressSubscribe({

        }, this@LiveSetActivity, true)
    }

    /**
     * Sends disturb (1 when the switch is checked, 0 when not) after the 19 argument; no local
     * state is stored and no switch is reset here.
     */
    fun roomUpdateDisturb(disturb: Int) {
        val roomJson = RoomInstance.getInstance().roomJson ?: return
        roomApi.roomUpdate(
                roomJson.room_id,
                null,
                null,
                null,
                null, null, null, 19,disturb
        ).mainThread().compose(bindUntilEvent()
        ).progressSubscribe({

        }, this, true)
    }

    /**
     * A null roomJson still runs through: the title and mode text stay, the cover gets a null
     * avatar, the visible switch is unchecked, the ticket shows 0 and the mic switch is checked.
     */
    private fun setData(roomJson: RoomJson?) {
        if (roomJson?.title.isNullOrEmpty().not()) {
            findViewById<TextView>(R.id.tv_room_name).setText(roomJson?.title)
        }
        val mode_id=roomJson?.mode_id
        val mode= findViewById<FakeBoldTextView>(R.id.tv_room_mode_right)
        // Mode ids 0 to 3 each pick a label; any other id, or null, keeps the previous text.
        when(mode_id){
           0L->mode.setText(resources.getString(R.string.publish_mode))
           1L->mode.setText(resources.getString(R.string.friend_mode))
           2L->mode.setText(resources.getString(R.string.family_mode))
           3L->mode.setText(resources.getString(R.string.lock_mode))
        }
        // An empty or missing cover falls back to member.avatar_urls.lowResolution.
        if (roomJson?.cover.isNullOrEmpty().not()) {
            findViewById<WebImageView>(R.id.wiv_room_cover).setImageURI(roomJson?.cover)
        } else {
           findViewById<WebImageView>(R.id.wiv_room_cover).setImageURI(roomJson?.member?.avatar_urls?.lowResolution)
        }
        findViewById<AppSwitch>(R.id.switch_room_visible).setChecked(roomJson?.live_on == 1)
        // Names are joined with commas, and the tag text is set after each theme, so it ends up
        // holding the full list: themes "A" and "B" give "A,B".
        if (roomJson?.theme_list.isNullOrEmpty().not()) {
            val builder=StringBuffer()
            for (theme_list in roomJson?.theme_list!!){
                if(builder.isNotEmpty()){
                    builder.append(",")
                }
                if (theme_list.name.isNullOrEmpty().not()){
                    builder.append(theme_list.name)
                }
                findViewById<MenuItemView2>(R.id.menu_Tag).setRightText(builder.toString())
            }
        }
        // A missing ticket shows as "0".
        findViewById<FakeBoldTextView>(R.id.tv_ticket).setText((roomJson?.ticket ?: 0).toString() + "")
        // Skipped while a visitor setting request is pending; see updateVisitorSetting.
        if (!updateVisitorSetting) {
            findViewById<AppSwitch>(R.id.switch_permission_mic).setChecked(
                    (roomJson?.up_mic_status ?: 0) == 0)
        }
        val type = RoomInstance.getInstance().type
        // Wedding, birthday and sing rooms hide the theme menu; all other types show it.
        if (type == RoomInstance.TYPE_WEDDING || type == RoomInstance.TYPE_BIRTHDAY || type == RoomInstance.TYPE_SING) {
            findViewById<View>(R.id.menu_Theme).visibility = View.GONE
        } else {
            findViewById<View>(R.id.menu_Theme).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // Balances the registration made in initView.
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)

        super.onDestroy()
    }

    /**
     * Asks for storage and camera permission first. When granted, the single static image picker
     * opens with the given request code, and its result comes back through onActivityResult. When
     * denied, a toast is shown and PermissionEvent.report records the denied permissions.
     */
    fun openImageSelect(requestCodeChoose: Int) {
        PermissionProxy.with(this as Activity, object : PermissionProxyListener {
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(this@LiveSetActivity, requestCodeChoose,
                        MatisseActivity::class.java)
            }

            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(getString(R.string.turn_on_storage_to_preview_images))
                PermissionEvent.report(2, permissions)
            }

            override fun onSettingBack() {}
        }).title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA")
            .needGoSetting(true)
            .start()
    }

    /**
     * The flag is raised before the request and lowered in both callbacks. The trailing callback
     * sets the switch opposite to the requested state: asking for 0 (checked) puts it back to
     * unchecked.
     */
    fun updateVisitorSetting(up_mic_status: Int) {
        updateVisitorSetting = true
        roomApi.updateVisitorSetting(RoomInstance.getInstance().roomId, up_mic_status
        ).mainThread().compose(bindUntilEvent()).progressSubscribe({
            updateVisitorSetting = false
        },this@LiveSetActivity, true, false, {
            updateVisitorSetting = false
            findViewById<AppSwitch>(R.id.switch_permission_mic).setChecked(up_mic_status != 0)
        })
    }

    /**
     * A value of 0 means history is on (switch checked) and 1 means off. Only success stores the
     * value in roomJson, and the trailing callback sets the switch to the opposite of it.
     */
    fun misScwitchCtl(value: Int) {
        roomApi.misScwitchCtl("room_history_msg",value,RoomInstance.getInstance().roomId
        ).mainThread().compose(bindUntilEvent()).progressSubscribe({
            RoomInstance.getInstance().roomJson?.room_history_msg = value
        },this@LiveSetActivity, true, false, {
            findViewById<AppSwitch>(R.id.switch_view_historical_messages).setChecked(value != 0)
        })
    }

    /**
     * Follows the same pattern for down_mic_emoji, which is stored in roomDetailJson as a Long on
     * success.
     */
    fun misEmojiScwitchCtl(value: Long) {
        roomApi.downMicEmoji(value,RoomInstance.getInstance().roomId
        ).mainThread().compose(bindUntilEvent()).progressSubscribe({
            RoomInstance.getInstance().roomDetailJson?.down_mic_emoji = value
        },this@LiveSetActivity, true, false, {
            findViewById<AppSwitch>(R.id.switch_view_send_emotions).setChecked(value !=0L)
        })
    }

    companion object {
        /**
         * 打开设置页
         */
        fun open(context: Context, from: Int) {
            // Puts from into the intent for initView to read, and logs the setting_page show event
            // with the same value.
            val intent = Intent(context, LiveSetActivity::class.java)
            intent.putExtra("from", from)
            context.startActivity(intent)
            liveEvent(context, "hiya_show", "setting_page", hashMapOf<String, Any>("from" to from))
        }
    }
}
