/*
 * Asks the current user to pick, square-crop and upload one avatar image, then saves it as the
 * first entry of their photo list. Tapping the cover checks permissions and opens the picker. The
 * result comes back through onActivityResult to setSelectMedia, which starts the crop, and the
 * crop result is then shown by showAvatar. Confirming is allowed only after showAvatar has marked
 * the button selected. It uploads temp to get an image id, then updatePhotos sends the full id
 * list together with case_value. The server's reply is cached in AccountManager. case_value also
 * picks the title and button text, and onReturn gets 1 on success and -2 on close.
 */
package com.global.live.ui.user.sheet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.utils.LiveConfig
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import kotlinx.android.synthetic.main.sheet_user_photo.view.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import java.io.File

class UserAddPhotoSheet(
    val activity: Activity,
    val case_value: Int = 8,
    val onReturn: ((type: Int, s: String?) -> Unit)? = null,
    val matchDat: String? = null
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Request code for the picker. setSelectMedia checks for it to tell a picker result apart from
     * a crop result.
     */
    private val reqCodeSelectPicture = 0x7A

    /**
     * Server id of the uploaded image; 0 means the current picture is not uploaded yet. Once set,
     * a retry after a failed updatePhotos skips the upload.
     */
    private var mAvatarID: Long = 0
    /**
     * The chosen media. After cropping, its path points at the cropped file, and it is what gets
     * uploaded.
     */
    private var temp: LocalMedia? = null

    private val userApi: UserApi by lazy { UserApi() }

    override fun getLayoutResId(): Int? = R.layout.sheet_user_photo

    init {
        // Not cancellable, so the sheet closes only through the close button or a successful
        // update, and onReturn is told in both cases.
        setCancelable(false)
        setId(R.id.id_user_add_photo)

        iv_sheet_close.setOnClickListener(this)
        tv_sheet_confirm.setOnClickListener(this)
        wiv_cover.setOnClickListener(this)

        // Case 1 and the else branch show impression_enrich_reward, or 0 when it is null. Case 1
        // passes the number itself and the else branch passes it as a string, so a null reward
        // shows as "0" either way.
        when (case_value) {
            1 -> {
                tv_sheet_title.text = mActivity.getString(R.string.Heartbeat_Match_online, LiveConfig.getLiveConfig().impression_enrich_reward ?: 0)
            }
            8 -> {
                tv_sheet_title.setText(R.string.Set_your_labels_to_increase_attractive)
            }
            else -> {
                tv_sheet_title.text = mActivity.getString(R.string.Enrich_your_information_get_an_extra, "${LiveConfig.getLiveConfig().impression_enrich_reward ?: 0}")
            }
        }

        // Case 1 has no branch here and gets the else text.
        when (case_value) {
            6 -> {
                tv_sheet_confirm.setText(R.string.Receive)
            }
            8 -> {
                tv_sheet_confirm.setText(R.string.Finish)
            }
            else -> {
                tv_sheet_confirm.setText(R.string.Receive_and_start_match)
            }
        }
    }

    fun openImage() {
        PermissionProxy.with(activity, object : PermissionProxyListener {
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(activity, reqCodeSelectPicture, MatisseActivity::class.java)
            }

            // Nothing happens on return from settings, so the user must tap the cover again to
            // open the picker.
            override fun onSettingBack() {
            }

            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
            }
        })
            .title(activity.getString(R.string.turn_on_storage_to_preview_images))
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .needGoSetting(true)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result codes other than RESULT_OK and 96, such as a cancel, are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }
            // crop error result
            96 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
    }

    private fun setSelectMedia(data: Intent?, requestCode: Int) {

        if (data == null) return

        if (requestCode == reqCodeSelectPicture) {
            // Every path through the loop body returns, so only the first non-video item is
            // handled.
            val list = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            for (media in list) {
                // skip videos
                if (media.type == 1) continue
                temp = media
                val path = media.path

                try {

                    val uri = Uri.parse("file://$path")

                    if (uri.path != null) {
                        val file = File(uri.path)

                        // The crop output goes to the temp directory under the original file name.
                        val destUri = Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, file.name))

                        if (uri.isAbsolute) {
                            val width = resources.displayMetrics.widthPixels
                            // The crop is sized to the screen width in pixels. showAvatar runs
                            // later, when the crop result comes back.
                            Crop.squareCrop(activity, uri, destUri, width, activity.getString(R.string.tailor_the_cover))
                            return
                        }
                    }
                    return

                } catch (e: Exception) {
                    // If building the crop fails, the uncropped picture at temp's original path is
                    // shown instead.
                    showAvatar()
                    return
                }
            }

        } else if (requestCode == 69) {
            // crop result
            val output = Crop.getOutput(data)
            val path = output?.path

            // A null crop output leaves temp with a null path.
            if (temp != null) temp!!.path = path

            showAvatar()
        }
    }

    fun showAvatar() {
        // Resetting the id means a newly picked picture is always uploaded again rather than
        // reusing the earlier id.
        mAvatarID = 0
        wiv_cover.setImagePath(temp?.path)
        tv_sheet_confirm.isSelected = true
    }

    private fun sendImageToServer() {

        // Loading is dismissed here only when the upload fails.
        Loading.showLoading(activity)

        if (mAvatarID > 0) {
            updatePhotos()
        } else {
            val uploader = Uploader("avatar")
            val listMedia = ArrayList<LocalMedia>()
            // temp is set whenever showAvatar has run, and the confirm button only calls this
            // after that.
            listMedia.add(temp!!)
            uploader.upload(listMedia, "avatar", null, object : UploadFinishCallback {
                override fun onUploadFinished(videoIds: MutableList<Long>?, imgIds: MutableList<Long>?, compressImageList: ArrayList<LocalMedia>?) {
                    // With a null or empty id list no further step runs.
                    if (imgIds != null && imgIds.isNotEmpty()) {
                        mAvatarID = imgIds[0]
                        updatePhotos()
                    }
                }

                override fun onUploadFailed(throwable: Throwable) {
                    ToastUtil.showLENGTH_SHORT(throwable)
                    Loading.dismiss(activity)
                }
            })
        }
    }

    /**
     * Example: cached arty_photos ids [10, 11, 12] with mAvatarID 99 give [99, 11, 12], so entry 0
     * is treated as the old avatar and dropped.
     */
    fun updatePhotos() {

        val ids = JSONArray()

        ids.put(mAvatarID)

        // 删除原头像,读取原先的图集中的非头像其余图片
        val arty_photos = AccountManager.getInstance().userInfo.arty_photos

        // A single-entry or empty list keeps only the new id.
        if (arty_photos != null && arty_photos.isNotEmpty() && arty_photos.size > 1) {
            arty_photos.forEachIndexed { index, url ->
                if (index > 0) ids.put(url.id)
            }
        }

        userApi.updatePhotos(ids, case_value)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                                   // The cached photos are replaced with the server's list and
                                   // saved, so later reads of userInfo see the new avatar.
                                   AccountManager.getInstance().userInfo.arty_photos = it?.arty_photos
                                   AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)

                                   EventBus.getDefault().post(RefreshMemberEvent(AccountManager.getInstance().id))
                                   // 1 signals success to the caller; the close button sends -2.
                                   onReturn?.invoke(1, null)
                                   dismiss()
                               }, mActivity)
    }

    override fun onClick(v: View?) {
        // A click is handled only when isFastClick returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                iv_sheet_close -> {
                    dismiss()
                    onReturn?.invoke(-2, null)
                }

                tv_sheet_confirm -> {

                    // The selected state, set in showAvatar, serves as the "an image is ready"
                    // flag.
                    if (tv_sheet_confirm.isSelected) {
                        sendImageToServer()
                    } else {
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.Please_upload_your_avatar)
                    }
                }

                wiv_cover -> openImage()
            }
        }
    }

}
