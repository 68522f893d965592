/*
 * Shows a user's background image from a URL extra and lets the user replace it. Tapping change
 * compares the account's aristocracy level with the configured homepage background level. If the
 * level is high enough, it asks for storage and camera permission and opens a single static image
 * picker. A GIF or WEBP pick is uploaded as is, while other picks go through a 1600 by 900 crop
 * first. The chosen media, held in temp, is uploaded under "avatar", and the returned id in
 * mAvatarID is sent with ariSetting(3, ...), after which the screen closes.
 */
package com.global.live.ui.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.MimeType
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.ui.me.sheet.OpenAriTipSheet
import com.global.live.utils.LiveConfig
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioImageView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File

class UserBackGroundViewActivity : BaseActivity(), View.OnClickListener {
    /**
     * Once an upload returns an id, later sends of the same picture skip uploading and reuse this
     * id. Null counts as 0, meaning not uploaded.
     */
    var mAvatarID: Long? = null
    /**
     * Request code for the picker; setSelectMedia reads picker results only under this code.
     */
    private val reqCodeSelectPicture = 122
    /**
     * Media being sent, set by setSelectMedia and read by sendImageToServer, which uploads nothing
     * while it is null. After a crop, its path is overwritten with the crop output.
     */
    private var temp: LocalMedia? = null

    companion object {

        /**
         * Starts this screen with the image URL in the "url" extra, which initView loads; a null
         * URL is passed on unchanged.
         */
        @JvmStatic
        fun open(context: Context, url: String?) {
            val intent = Intent(context, UserBackGroundViewActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_user_background_view
    override fun initView() {
        // Reads the extra that open stores.
        val url = intent.getStringExtra("url")
        findViewById<RatioImageView>(R.id.iv_bg).glideLoad(url)
        findViewById<RtlImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_change).setOnClickListener(this)

    }

    /**
     * 打开图片选择
     */
    fun openImage() {
        // Only onGranted opens the picker; a denial just shows a toast, and needGoSetting(true) is
        // passed so the proxy can send the user to settings.
        PermissionProxy.with(this, object : PermissionProxyListener {
            override fun onSettingBack() {}
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(
                    this@UserBackGroundViewActivity, reqCodeSelectPicture,
                    MatisseActivity::class.java
                )
            }

            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
            }
        })
            .title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .needGoSetting(true)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are parsed; resultCode 96 only shows the Change_picture toast,
        // and any other code is ignored.
        if (resultCode == RESULT_OK) {
            setSelectMedia(data, requestCode)
        } else if (resultCode == 96) {
            ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
        }
    }

    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        // Handles two results, the picker (reqCodeSelectPicture) and the crop read under request
        // code 69; a null data intent drops either.
        if (data == null) return
        if (requestCode == reqCodeSelectPicture) {
            val localMedias: ArrayList<LocalMedia> =
                MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            if (localMedias.isNNNEmpty()) {
                // Clearing the id makes sendImageToServer upload the new pick instead of reusing
                // an id from an earlier upload.
                mAvatarID = null
                // Only the first item's MIME type is checked; GIF and WEBP skip cropping and are
                // uploaded directly.
                if (localMedias[0].mimeType == MimeType.GIF.mMimeTypeName || localMedias[0].mimeType == MimeType.WEBP.mMimeTypeName) {
                    temp = localMedias[0]
                    sendImageToServer()
                    return
                }
                for (localMedia in localMedias) {
                    // Items with type 1 are skipped; the loop ends after the first other item in
                    // every branch, so at most one image is cropped or sent.
                    if (localMedia.type == 1) {
                        continue
                    }
                    val img: LocalMedia = localMedia
                    temp = img
                    val file: String = img.path
                    try {
                        // The picked path is wrapped as a file URI for Crop; the destination keeps
                        // the same file name under the temp file directory.
                        val sourceUrl: Uri = (Uri.parse("file://$file"))
                        if (sourceUrl.getPath() != null) {
                            val sFile: File = (File(sourceUrl.getPath()!!))
                            val destinationUri: Uri = (Uri.fromFile(
                                File(
                                    AppInstances.getPathManager().getTmpFilePath(),
                                    sFile.getName()
                                )
                            ))
                            // Cropping starts only for an absolute URI with a path; otherwise the
                            // loop ends and nothing is sent.
                            if (sourceUrl.isAbsolute()) {
                                val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
                                // Passes the screen width and a 1600 by 900 target, a 16:9 ratio;
                                // setSelectMedia reads the cropped output under request code 69.
                                Crop.crop(
                                    this, sourceUrl, destinationUri, displayMetrics.widthPixels,
                                    getString(R.string.tailor_the_cover),
                                    1600f, 900f
                                )
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // If setting up the crop throws, the picked image is uploaded uncropped.
                        if (temp != null) {
                            sendImageToServer()
                        }
                    }
                    break
                }
            }
        } else if (requestCode == 69) {
            // temp must still hold the picked media; its path is replaced with the crop output's
            // path, which is null when Crop.getOutput returns no URI.
            if (temp != null) {
                //裁剪后的数据
                val output: Uri? =
                    (Crop.getOutput(data))
                val destPath = output?.path
                temp?.path = destPath
                sendImageToServer()
            }
        }
    }

    private fun sendImageToServer() {
        // The loading state shown here is cleared by updatePhotos' callbacks or by showError when
        // the upload fails.
        emptyView?.showLoading()
        // A positive mAvatarID means this picture was already uploaded, so only the setting call
        // is repeated; null or 0 means it is uploaded first.
        if ((mAvatarID ?: 0L) > 0L) {
            updatePhotos()
        } else {
            if (temp == null) return
            val uploader = Uploader("avatar")
            val list: ArrayList<LocalMedia> = ArrayList<LocalMedia>()
            list.add(temp!!)
            uploader.upload(list, "avatar", null, object : UploadFinishCallback {
                override fun onUploadFinished(
                    videoIds: List<Long>?,
                    imgIds: List<Long>?,
                    medias: ArrayList<LocalMedia>?
                ) {
                    // Only the first returned image id is kept and sent; with a null or empty
                    // list, updatePhotos is not called.
                    if (!imgIds.isNullOrEmpty()) {
                        mAvatarID = imgIds[0]
                        updatePhotos()
                    }
                }

                override fun onUploadFailed(e: Throwable) {
                    ToastUtil.showLENGTH_SHORT(e)
                    emptyView?.showError()
                }
            })
        }
    }

    fun updatePhotos() {
        // Sends setting type 3 with the uploaded image id, or 0 if none. On success it shows a
        // toast and closes the screen, and both success and error hide the loading view.
        LiveApi().ariSetting(3, imgId = mAvatarID ?: 0L).mainThread().compose(bindUntilEvent())
            .progressSubscribe({
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Hiya_noble_photo_success))
                finish()
                emptyView?.hideEmpty()
            }) { emptyView?.hideEmpty() }
    }

    override fun isNeedLec(): View {
        return findViewById<RatioImageView>(R.id.iv_bg)
    }

    override fun emptyBgColor(): Int {
        // Fully transparent ARGB color, since the alpha byte is 00.
        val color = Color.parseColor("#00000000")
        return color
    }
    override fun onClick(v: View?) {
        // A click is acted on only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<RtlImageView>(R.id.iv_left)) {
                finish()
            } else if (v == findViewById<FilletTextView>(R.id.tv_change)) {
                // A missing aristocracy or missing config counts as level 0, so with no configured
                // level every user passes. For example, user level 2 against a required 3 shows
                // OpenAriTipSheet instead of the picker.
                val intValue =
                    AccountManager.getInstance().userInfo.aristocracy?.level
                        ?: 0
                val level =
                    LiveConfig.getLiveConfig().ari_config?.homepage_background?.level ?: 0
                if (intValue >= level) {
                    openImage()
                } else {
                    OpenAriTipSheet(this, 3).showInOption()
                }
            }
        }
    }
}
