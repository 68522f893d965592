/*
 * A center sheet for sending login feedback, made of free text and one optional image. Typing sets
 * the submit button's selected state from the text length, and submit acts only while the button
 * is selected. Picking an image opens a single static-image selector after storage and camera
 * permission, and setImages receives the picked list and shows a preview. On submit, a held image
 * is uploaded first and its first returned ID becomes mAvatarID; sendFeedback then posts the text
 * and that ID, where 0 means no image. The loading shown at submit is hidden on upload failure or
 * when the request finishes.
 */
package com.global.live.ui.auth.sheet

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.PermissionEvent
import com.global.live.api.live.BaseApi
import com.global.live.app.R
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File

class LoginFeedbackSheet(activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {

    val baseApi by lazy { BaseApi() }

    /**
     * Set by setImages and emptied by the delete button; it is uploaded on submit only when
     * isNNNEmpty(medias) is true.
     */
    var medias: ArrayList<LocalMedia>? = null

    /**
     * Starts at 0 and goes back to 0 on delete; after an upload it holds the first image ID and is
     * sent with the feedback text.
     */
    var mAvatarID: Long? = null

    init {
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The selected state follows thanZero of the current text length. The submit
                // handler checks this state rather than the text itself.
                findViewById<FilletTextView>(R.id.tv_submit).isSelected = thanZero(s.toString().length)
            }

        })
        findViewById<FilletTextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<WebImageView>(R.id.iv_select_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)

        mAvatarID = 0
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_login_feedback
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<FilletTextView>(R.id.tv_submit) -> {
                    if (findViewById<FilletTextView>(R.id.tv_submit).isSelected) {
                        // Both paths show the loading first. With media present, the upload runs
                        // and then calls sendFeedback; otherwise the feedback is sent straight
                        // away.
                        if (isNNNEmpty(medias)) {
                            Loading.showLoading(mActivity)
                            sendImageToServer()
                        } else {
                            Loading.showLoading(mActivity)
                            sendFeedback()
                        }
                    }
                }
                findViewById<WebImageView>(R.id.iv_select_img) -> {
                    openImageSelect()
                }
                findViewById<ImageView>(R.id.iv_delete) -> {
                    // Hides the delete button and empties the list so the next submit skips the
                    // upload, resets the ID to 0 and clears the preview.
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                    medias?.clear()
                    mAvatarID = 0
                    findViewById<WebImageView>(R.id.iv_select_img).setImageURI("")
                }
            }
        }
    }

    fun setImages(medias: ArrayList<LocalMedia>?) {
        // The delete button is shown even when the list is null or empty; the preview is built
        // only from the first entry's path.
        findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        this.medias = medias
        if (isNNNEmpty(medias)) {
            findViewById<WebImageView>(R.id.iv_select_img).setImageURI(Uri.fromFile(medias?.get(0)?.path?.let { File(it) }))
        }
    }

    fun openImageSelect() {
        PermissionProxy.with(mActivity, object : PermissionProxyListener {
            override fun onGranted() {
                // Opens the selector for one static image with request code 100; the result does
                // not come back through this class.
                MatisseHelper.openForSingleStaticImageSelect(mActivity, 100, false, MatisseActivity::class.java)
            }

            override fun onSettingBack() {

            }

            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                // A denial shows the storage hint and reports the denied permissions through
                // PermissionEvent.
                ToastUtil.showLENGTH_SHORT(mActivity.getString(R.string.turn_on_storage_to_preview_images))
                PermissionEvent.report(5, permissions)
            }

        }).title(mActivity.getString(R.string.turn_on_storage_to_preview_images)).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).needGoSetting(true).start()
    }

    private fun sendImageToServer() {
        // Uploads medias.orEmpty(); inside the callback, the medias parameter shadows the field.
        Uploader("post").upload(medias.orEmpty(), "post", null, object : UploadFinishCallback {
            override fun onUploadFinished(videoIds: MutableList<Long>?, imgIds: MutableList<Long>?, medias: ArrayList<LocalMedia>?) {
                // Only the first image ID is kept; a null imgIds list leaves mAvatarID null.
                mAvatarID = imgIds?.get(0)
                sendFeedback()
            }

            override fun onUploadFailed(e: Throwable) {
                ToastUtil.showLENGTH_LONG_CENTER(e)
                Loading.dismiss(mActivity)
            }

        })
    }

    fun sendFeedback() {
        // Reads the text at send time, after any upload, not at the moment of the tap. Success
        // shows the tip and dismisses the sheet, and an error only hides the loading.
        baseApi.login_feedback(findViewById<EditText>(R.id.et_text).text.toString(), mAvatarID).mainThread().subscribe({ json ->
            ToastUtil.showLENGTH_SHORT(R.string.habi_feedback_confirm_tip)
            Loading.dismiss(mActivity)
            dismiss()
        }, {
            Loading.dismiss(mActivity)
        })
    }
}
