/*
 * Uploads a chosen image as the avatar, or reuses a known image id, then submits it through
 * AccountApi.updateV2 and shows the returned avatar. The constructor starts this at once:
 * sendImageToServer either uploads temp with Uploader or goes straight to updatePhotos, whose
 * success path reaches setData. The sheet stays non-cancelable while work is pending. It becomes
 * cancelable only on an upload or update error, when the empty view shows its error state and its
 * refresh action restarts sendImageToServer.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.ProfileUpdtaJson
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_loading_avatar.view.*

class LoadingAvatarSheet(
    val activity: Activity,
    var temp: LocalMedia? = null,
    var mAvatarID: Long? = null,
    var updateLister: ((ProfileUpdtaJson?) -> (Unit))? = null
) : BaseBottomSheet(activity), View.OnClickListener {
    // Last server response, also passed to updateLister.
    var profileUpdtaJson: ProfileUpdtaJson? = null

    private val accountApi by lazy { AccountApi() }

    init {
        setCancelable(false)
        tv_sheet_success.text = activity.getString(R.string.success).capitalize()
        getEmptyView()?.setBackgroundColor(0)
        // A retry lands here; once an upload has stored mAvatarID, the retry skips the upload and
        // repeats only the profile update.
        getEmptyView()?.setOnRefreshClick {
            sendImageToServer()
        }
        sendImageToServer()

        iv_sheet_close.setOnClickListener(this)
        tv_sheet_confirm.setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_loading_avatar

    override fun onClick(v: View?) {
        // Both buttons dismiss, and only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                iv_sheet_close -> {
                    dismiss()
                }
                tv_sheet_confirm -> {
                    dismiss()
                }
            }
        }
    }

    override fun isNeedLec(): View? = ll_sheet_desc

    private fun sendImageToServer() {
        setCancelable(false)
        getEmptyView()?.showLoading()
        // A null or non-positive id counts as absent, so an id of 0 forces a fresh upload of temp.
        if ((mAvatarID ?: 0L) > 0L) {
            updatePhotos()
        } else {
            val temp = temp ?: return
            val uploader = Uploader("avatar")
            val medias = arrayListOf(temp)
            uploader.upload(medias, "avatar", null, object : UploadFinishCallback {
                override fun onUploadFinished(videoIds: List<Long>?, imgIds: List<Long>?, medias: ArrayList<LocalMedia>?) {
                    if (imgIds != null && imgIds.isNotEmpty()) {
                        // Only the first returned image id is kept, since a single media item was
                        // uploaded.
                        mAvatarID = imgIds[0]
                        updatePhotos()
                    }
                }

                override fun onUploadFailed(e: Throwable) {
                    setCancelable(true)
                    ToastUtil.showLENGTH_SHORT(e)
                    getEmptyView()?.showError()
                }
            })
        }
    }

    fun updatePhotos() {
        // Sends mAvatarID, or 0 when it is null; the result is delivered on the main thread and
        // tied to the sheet's lifetime by bindUntilEvent.
        accountApi.updateV2(1, 0, mAvatarID ?: 0L)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                {
                    setData(it)
                },
                onError = {
                    setCancelable(true)
                    getEmptyView()?.showError()
                }
            )
    }

    fun setData(it: ProfileUpdtaJson?) {
        profileUpdtaJson = it
        updateLister?.invoke(it)
        ll_sheet_desc.visibility = View.VISIBLE
        iv_sheet_close.visibility = View.VISIBLE
        getEmptyView()?.hideEmpty()
        // Copies the numeric avatar id into avatar_urls before the origin url is shown, using 0
        // when avatar is missing.
        it?.member?.avatar_urls?.id = (it?.member?.avatar?.toLong() ?: 0)
        wiv_album.setImageURI(it?.member?.avatar_urls?.getOrigin())
    }
}
