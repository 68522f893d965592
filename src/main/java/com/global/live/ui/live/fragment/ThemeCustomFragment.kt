/*
 * Lets the user pick a local image, crop it, preview it, and then upload it and buy it as the
 * room's custom background for one of two configured durations. Tapping the upload area asks for
 * permission and opens the picker. The picked image goes to Crop, and the crop result opens
 * ThemePreviewActivity. A PreviewNextEvent posted back through EventBus then stores the confirmed
 * image in temp and enables the confirm button. Confirming uploads temp, sets custom_bg_cover_id
 * to the returned image id and calls buyCustomBgCover with the selected price config. halfTemp,
 * temp, custom_bg_cover_id and isRefresh carry state between these steps, and the isSelected flag
 * of each price row records the chosen option.
 */
package com.global.live.ui.live.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.live.CustomBgCoverConfigJson
import com.global.base.json.live.RoomJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.base.BaseFragment
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.ThemePreviewActivity
import com.global.live.ui.live.event.PreviewNextEvent
import com.global.live.ui.live.event.ThemeShowMineEvent
import com.global.live.utils.LiveConfig
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 自定义主题
 */
class ThemeCustomFragment : BaseFragment(), View.OnClickListener {

    /**
     * Request code handed to the picker and matched in setSelectMedia. The crop step reports back
     * under code 69 instead.
     */
    private val reqCodeSelectPicture = 100
    /**
     * Set to the crop output in the crop branch, or to the raw picked file when preparing the crop
     * throws.
     */
    private var mHasBeCroppedPicUri: Uri? = null

    /**
     * Media held between picking and preview. Its path is replaced with the cropped file's path
     * before it goes to ThemePreviewActivity, and it is cleared once the preview answers.
     */
    private var halfTemp: LocalMedia? = null
    /**
     * Image confirmed from the preview. It is the only media uploaded, and showBg and
     * sendCoverImageToServer do nothing while it is null or has no path.
     */
    private var temp: LocalMedia? = null
    /**
     * Filled from the room json in setData and cleared by showBg for a new image. It is then set
     * to the first uploaded image id just before roomBuyLock sends it.
     */
    var custom_bg_cover_id: Long? = null
    /**
     * Filled from the first two entries of the live config's custom_bg_cover_config in
     * onViewCreated. They stay null when the list fails isNNNEmpty.
     */
    var priceJson1: CustomBgCoverConfigJson? = null
    var priceJson2: CustomBgCoverConfigJson? = null
    val roomApi: RoomApi by lazy { RoomApi() }
    /**
     * Lets setData fill the view only once. It is cleared after setData runs and after a preview
     * confirmation, and set again after a successful purchase so the next room data shows the
     * bought cover.
     */
    private var isRefresh = true

    companion object {
        fun newInstance(): ThemeCustomFragment {
            return ThemeCustomFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_theme_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With one config entry, option 1 is filled and option 2 is hidden. When the list fails
        // isNNNEmpty, the whole price row is hidden and priceJson1 stays null, so roomBuyLock
        // would send config id 0.
        if (LiveConfig.getLiveConfig().custom_bg_cover_config.isNNNEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_price_1).isSelected = true
            priceJson1 = LiveConfig.getLiveConfig().custom_bg_cover_config?.get(0)
            // Label is the Days string formatted with the entry's day, then a slash and the cost.
            // For day 7 and cost 100 it reads as the Days text for 7 followed by "/100".
            requireView().findViewById<TextView>(R.id.tv_price_1).text = "${resources.getString(R.string.Days, priceJson1?.day?.toString())}/${priceJson1?.cost}"
            if ((LiveConfig.getLiveConfig().custom_bg_cover_config?.size ?: 0) > 1) {
                priceJson2 = LiveConfig.getLiveConfig().custom_bg_cover_config?.get(1)
                requireView().findViewById<TextView>(R.id.tv_price_2).text = "${resources.getString(R.string.Days, priceJson2?.day?.toString())}/${priceJson2?.cost}"
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_price_2).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_price).visibility = View.GONE
        }
        requireView().findViewById<FilletTextView>(R.id.fl_confirm).setOnClickListener(this)
        requireView().findViewById<FilletLayout>(R.id.fl_upload_bg_root).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_price_1).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_price_2).setOnClickListener(this)
        // Option 1 starts selected even when the row is hidden, because roomBuyLock decides
        // between the two configs only from this flag.
        requireView().findViewById<LinearLayout>(R.id.ll_price_1).isSelected = true
        // Logs the page view here only if the tab is already visible. setUserVisibleHint logs it
        // when the tab becomes visible later.
        if (userVisibleHint && context != null) {
            liveEvent(requireContext(), "live_show", "room_themepage", hashMapOf("tab" to "custom"))
        }
        refreshStatus()
    }

    /**
     * Requests the room's background cover list with null and 2 as arguments. If auditing_bg_cnt
     * passes thanZero, it shows the review banner, and tapping the banner posts
     * ThemeShowMineEvent. Errors are ignored, and nothing here hides the banner again.
     */
    fun refreshStatus() {
        roomApi.liveBgCoverList(RoomInstance.getInstance().roomId, null, 2)
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({
                if (it.auditing_bg_cnt.thanZero()) {
                    requireView().findViewById<FrameLayout>(R.id.fl_top_review).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.fl_top_review).setOnClickListener { EventBus.getDefault().post(ThemeShowMineEvent()) }
                }
            }, {})
    }

    override fun onClick(v: View?) {
        // Branches are chosen by comparing the clicked view with each view looked up by id.
        when (v) {
            requireView().findViewById<FilletLayout>(R.id.fl_upload_bg_root) -> {
                openImageSelect(reqCodeSelectPicture)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_price_1) -> {
                requireView().findViewById<LinearLayout>(R.id.ll_price_1).isSelected = true
                requireView().findViewById<LinearLayout>(R.id.ll_price_2).isSelected = false
                requireView().findViewById<LinearLayout>(R.id.ll_price_1).setBackgroundResource(R.drawable.bg_theme_price_select)
                requireView().findViewById<LinearLayout>(R.id.ll_price_2).setBackgroundResource(R.drawable.bg_theme_price)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_price_2) -> {
                requireView().findViewById<LinearLayout>(R.id.ll_price_1).isSelected = false
                requireView().findViewById<LinearLayout>(R.id.ll_price_2).isSelected = true
                requireView().findViewById<LinearLayout>(R.id.ll_price_1).setBackgroundResource(R.drawable.bg_theme_price)
                requireView().findViewById<LinearLayout>(R.id.ll_price_2).setBackgroundResource(R.drawable.bg_theme_price_select)
            }
            requireView().findViewById<FilletTextView>(R.id.fl_confirm) -> {
                // The purchase dialog opens only while confirm is selected. showBg selects it for
                // a newly previewed image, and setData deselects it when the room already has a
                // custom cover.
                if (requireView().findViewById<FilletTextView>(R.id.fl_confirm).isSelected) {
                    liveEvent(requireContext(), "live_click", "theme_confirmbtn", hashMapOf("btn" to "purchase"))
                    GLAlertDialog.Builder(requireActivity())
                        .setMessage(R.string.Do_you_confirm_the_payment)
                        .setCancelable(false)
                        .setConfirm(R.string.Confirm) {
                            //提交服务器
                            sendCoverImageToServer()
                        }
                        .show()
                }
            }
        }
    }

    //打开图片选择器
    fun openImageSelect(requestCodeChoose: Int) {
        liveEvent(requireContext(), "live_click", "theme_uploadbtn")
        // Asks for storage and camera permissions, going to settings if needed. The single static
        // image picker opens only from onGranted. A denial shows the same text used as the request
        // title.
        PermissionProxy.with(this@ThemeCustomFragment, object : PermissionProxyListener {
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(this@ThemeCustomFragment, requestCodeChoose, MatisseActivity::class.java)
            }

            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(getString(R.string.turn_on_storage_to_preview_images))
            }

            override fun onSettingBack() {}
        }).title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .needGoSetting(true)
            .start()
    }

    /**
     * Handles the picker result under reqCodeSelectPicture and the crop result under 69. A null
     * intent is ignored.
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) {
            return
        }
        if (requestCode == reqCodeSelectPicture) {
            val medias = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            for (entity in medias) {
                // Entries of type 1 are skipped as video. The first other entry is handled, and
                // the loop then ends through a return or the break below.
                if (entity.type == 1) {
                    //video
                    continue
                } else {
                    halfTemp = entity
                    val path: String = entity.path
                    try {
                        val uri = Uri.parse("file://$path")
                        // The path is parsed as a file uri. If it has no path component, the
                        // method returns without cropping.
                        val file = if (uri.path != null) {
                            File(uri.path!!)
                        } else {
                            return
                        }
                        // The crop output goes to the temp directory under the source file's name,
                        // so an earlier crop of a file with the same name is overwritten.
                        val destination = Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, file.name))
                        if (uri.isAbsolute) {
                            val covert = resources.displayMetrics.widthPixels
                            // Launches the crop with the screen width and sizes of 282 by 612 dp.
                            // Its result comes back through onActivityResult as RESULT_OK with
                            // request code 69.
                            Crop.crop(this, uri, destination, covert, resources.getString(R.string.crop_image), UIUtils.dpToPxF(282f), UIUtils.dpToPxF(612f))
                            return
                        } else {
                            return
                        }
                    } catch (e: Exception) {
                        // On any exception the uncropped file uri is stored and the break below
                        // ends the loop. Neither the crop nor the preview is launched in this
                        // case.
                        mHasBeCroppedPicUri = Uri.parse("file://$path")
                    }
                }
                break
            }
            return
        }

        // 裁剪返回
        if (requestCode == 69) {
            // The cropped file's path replaces halfTemp's path, and the preview opens with
            // halfTemp, which may be null if no image was picked before.
            mHasBeCroppedPicUri = Crop.getOutput(data)
            val path = mHasBeCroppedPicUri?.path
            halfTemp?.path = path
            ThemePreviewActivity.open(requireContext(), halfTemp)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are passed on to setSelectMedia. Result code 96 only shows the
        // Change_picture toast, and all other codes are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }
            96 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
    }

    fun setData(roomJson: RoomJson?) {
        if (isRefresh) {
            custom_bg_cover_id = roomJson?.custom_bg_cover_id
            val custom_bg_cover = roomJson?.custom_bg_cover
            if (!custom_bg_cover.isNullOrEmpty()) {
                requireView().findViewById<FilletWebImageView>(R.id.win_theme_bg).visibility = View.VISIBLE
                // Loads the cover from RoomInstance's current room json, not from the roomJson
                // argument. The check above uses the argument.
                requireView().findViewById<FilletWebImageView>(R.id.win_theme_bg).setImageURI(RoomInstance.getInstance().roomJson?.custom_bg_cover)
                requireView().findViewById<FilletTextView>(R.id.fl_confirm).isSelected = false
            } else {
                requireView().findViewById<FilletWebImageView>(R.id.win_theme_bg).visibility = View.GONE
            }
        }
        isRefresh = false
    }

    /**
     * A reselect clears the pending media and reopens the picker. Otherwise a non-null temp
     * becomes the chosen image, and isRefresh is cleared so a later setData cannot overwrite the
     * preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPreviewNext(event: PreviewNextEvent) {
        if (event.isReselect) {
            halfTemp = null
            openImageSelect(reqCodeSelectPicture)
        } else {
            if (event.temp != null) {
                temp = event.temp
                halfTemp = null
                isRefresh = false
                showBg()
            }
        }
    }

    private fun showBg() {
        // Enables purchase and drops the previous cover id so the buy uses the id from the upload.
        // It shows the local file and hides the change-image hint.
        if (!temp?.path.isNullOrEmpty()) {
            requireView().findViewById<FilletTextView>(R.id.fl_confirm).isSelected = true
            custom_bg_cover_id = null
            requireView().findViewById<FilletWebImageView>(R.id.win_theme_bg).visibility = View.VISIBLE
            requireView().findViewById<FilletWebImageView>(R.id.win_theme_bg).setImagePath(temp?.path)
            requireView().findViewById<LinearLayout>(R.id.ll_change_image).visibility = View.GONE
        }
    }

    /**
     * 购买自定义主题背景
     */
    fun roomBuyLock() {
        // Sends the id of the config whose row is selected, falling back to 0 when that json is
        // null.
        val bgCoverConfig = if (requireView().findViewById<LinearLayout>(R.id.ll_price_1).isSelected) priceJson1?.id ?: 0L else priceJson2?.id ?: 0L
        roomApi.buyCustomBgCover(custom_bg_cover_id, bgCoverConfig)
            .compose(bindToLifecycle())
            .mainThread()
            .progressSubscribe({
                // Status 0 resets the chosen image, shows the hint again and refreshes the review
                // banner. Status 1 opens the wallet with recharge_num. Any other status does
                // nothing.
                if (it?.status == 0) {
                    custom_bg_cover_id = null
                    temp = null
                    isRefresh = true
                    requireView().findViewById<FilletWebImageView>(R.id.win_theme_bg).setImageURI("")
                    requireView().findViewById<LinearLayout>(R.id.ll_change_image).visibility = View.VISIBLE
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Successful_purchase)
                    refreshStatus()
                } else if (it?.status == 1) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Insufficient_balance)
                    HiyaBase.openWallet(requireContext(), "buy_custom_theme", it.recharge_num)
                }
            }, context)
    }

    /**
     * Does nothing without a confirmed image. Otherwise it uploads temp alone under the
     * "live_cover" type with a loading dialog showing.
     */
    private fun sendCoverImageToServer() {
        if (temp == null) {
            return
        }
        Loading.showLoading(activity)
        val uploader = Uploader("live_cover")
        val medias = mutableListOf<LocalMedia>()
        medias.add(temp!!)
        uploader.upload(medias, "live_cover", null, object : UploadFinishCallback {
            override fun onUploadFinished(videoIds: MutableList<Long>?, imgIds: MutableList<Long>?, medias: ArrayList<LocalMedia>?) {
                // Returns before touching the view once the fragment is removed or its view is
                // gone. The loading dialog then stays as it is.
                if (!isAdded || view == null) {
                    return
                }
                Loading.dismiss(activity)
                // The first returned image id becomes the cover id for the purchase. With no image
                // ids the dialog is dismissed and nothing is bought.
                if (!imgIds.isNullOrEmpty()) {
                    custom_bg_cover_id = imgIds[0]
                    roomBuyLock()
                }
            }

            override fun onUploadFailed(throwable: Throwable) {
                ToastUtil.showLENGTH_SHORT(throwable)
                // The loading dialog is dismissed only while the fragment is not detached. The
                // toast is shown either way.
                if (!isDetached) {
                    Loading.dismiss(activity)
                }
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Logs the page view only when the tab becomes visible after the fragment is resumed,
        // matching the check in onViewCreated.
        if (isVisibleToUser && isResumed && context != null) {
            liveEvent(requireContext(), "live_show", "room_themepage", hashMapOf("tab" to "custom"))
        }
    }
}
