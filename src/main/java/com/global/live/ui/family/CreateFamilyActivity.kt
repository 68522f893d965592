package com.global.live.ui.family

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.event.CreateFamilyEvent
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectTickBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 创建家族
 * */
class CreateFamilyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Server id of the uploaded cover. A value of 0 means the current picture has not been
     * uploaded yet, so sendImageToServer uploads it before creating the family.
     */
    private var mAvatarID: Long = 0

    /**
     * The picked cover image. Its path is replaced by the cropped file's path when cropping
     * returns, and checkUpdate needs it to be non-null before submission is allowed.
     */
    private var temp: LocalMedia? = null
    /**
     * Starts at 1, so initView shows the approval label until the user picks another option in the
     * join-settings sheet.
     */
    private var type = 1//0无需批准加入 1允许提交申请

    /**
     * Request codes that onActivityResult passes on to setSelectMedia. They must stay distinct
     * from each other and from the crop code checked there.
     */
    private val reqCodeSelectPicture = 100
    private val REQUEST_CODE_NICK = 101
    private val REQUEST_CODE_SIGN = 102

    /**
     * Created on first use, which happens in initInfo.
     */
    val familyApi: FamilyApi by lazy {
        FamilyApi()
    }

    override fun initView() {
        findViewById<WebImageView>(R.id.wiv_cover).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_family_name).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_family_profile).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_join_settings).setOnClickListener(this)

        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)

        // Sets the label from the default type, in the same way the sheet callback in onClick
        // does.
        when (type) {
            0 -> findViewById<FakeBoldTextView>(R.id.tv_join_settings).setText(R.string.Join_without_approval)
            1 -> findViewById<FakeBoldTextView>(R.id.tv_join_settings).setText(R.string.To_be_approved_and_added)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_family
    }

    override fun onClick(v: View?) {
        // The click goes on only when FastClickUtils.isFastClick() returns true; otherwise the tap
        // is dropped, which throttles repeated taps.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        // Each branch compares the clicked view by identity with a fresh findViewById lookup, so
        // it fires only for the view registered in initView.
        when (v) {
            findViewById<FilletTextView>(R.id.tv_confirm) -> {
                //提交
                confirm()
            }
            findViewById<WebImageView>(R.id.wiv_cover) -> {
                //修改封面图
                PermissionProxy.with(this, object : PermissionProxyListener {

                    override fun onGranted() {
                        MatisseHelper.openForSingleStaticImageSelect(
                                this@CreateFamilyActivity, reqCodeSelectPicture, MatisseActivity::class.java)
                    }

                    override fun onDenied(permissions: List<String>, cancel: Boolean) {
                        ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                    }

                    override fun onSettingBack() {

                    }
                }).title(getString(R.string.turn_on_storage_to_preview_images))
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .needGoSetting(true)
                        .start()

            }
            findViewById<FrameLayout>(R.id.fl_family_name) -> {
                //修改家族名称
                EditFamilyNickActivity.open(this, findViewById<FakeBoldTextView>(R.id.tv_family_name).text.toString(),
                        REQUEST_CODE_NICK)
            }
            findViewById<FrameLayout>(R.id.fl_family_profile) -> {
                //修改家族简介
                EditFamilyDescActivity.open(this, findViewById<FakeBoldTextView>(R.id.tv_family_profile).text.toString(),
                        REQUEST_CODE_SIGN)
            }
            findViewById<FrameLayout>(R.id.fl_join_settings) -> {
                //加入设置
                val items = ArrayList<BaseSelectBottomSheet.OptionItem>()
                // The second argument is the tag returned to onSheetItemClicked. The third marks
                // the option that matches the current type as ticked.
                items.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Join_without_approval), 0, type == 0))
                items.add(BaseSelectBottomSheet.OptionItem(getString(R.string.To_be_approved_and_added), 1, type == 1))
                val selectTickBottomSheet = SelectTickBottomSheet(this, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                        // The clicked tag is stored directly, so it becomes the join type that
                        // initInfo later sends to familyApi.create.
                        type = tag
                        when (type) {
                            0 -> findViewById<FakeBoldTextView>(R.id.tv_join_settings).setText(R.string.Join_without_approval)
                            1 -> findViewById<FakeBoldTextView>(R.id.tv_join_settings).setText(R.string.To_be_approved_and_added)
                        }
                    }

                })
                selectTickBottomSheet.addItems(items)
                selectTickBottomSheet.showOption()

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK reaches setSelectMedia, where requestCode picks the branch. Result code
        // 96 only shows a toast and changes nothing.
        when (resultCode) {
            Activity.RESULT_OK -> setSelectMedia(data, requestCode)
            96 -> ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
        }
    }

    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        // A result with no Intent is ignored, so the form keeps its previous values.
        data ?: return
        if (requestCode == REQUEST_CODE_NICK) {
            //修改名称
            val text = data.getStringExtra("text")
            findViewById<FakeBoldTextView>(R.id.tv_family_name).setText(text)
            // Each field change re-runs checkUpdate, so the confirm button follows the current
            // form state.
            checkUpdate()
        } else if (requestCode == REQUEST_CODE_SIGN) {
            //修改简介
            val text = data.getStringExtra("text")
            findViewById<FakeBoldTextView>(R.id.tv_family_profile).setText(text)
            checkUpdate()
        } else if (requestCode == reqCodeSelectPicture) {
            //修改封面
            val localMedia = MatisseHelper.obtainLocalResult(data)
            // Only the first item that is not a video is used, because the loop breaks after
            // handling it, even when handling throws.
            for (item in localMedia) {
                // skip videos
                if (item.type == 1) {
                    continue
                }
                temp = item
                val path = item.path
                try {
                    val uri = Uri.parse("file://$path")
                    if (uri.path != null) {
                        val file = File(uri.path)
                        val source = Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, file.name))
                        if (uri.isAbsolute) {
                            val width = resources.displayMetrics.widthPixels
                            // The crop is sized to the screen width in pixels. Its result is read
                            // back in the request-code-69 branch below.
                            Crop.squareCrop(this, uri, source, width, getString(R.string.tailor_the_cover))
                        }
                    }
                } catch (e: Exception) {
                    // If parsing or starting the crop fails, the error is reported and the
                    // uncropped picked image is shown instead.
                    LoginErrorEvent.loginErrorEvent(this, "matisse", e, true)
                    showAvatar()
                }
                break
            }
        } else if (requestCode == 69) {
            // The picked item's path is replaced with the crop output, so the upload sends the
            // cropped file. A null output leaves the path null.
            val output = Crop.getOutput(data)
            val path = output?.path
            temp?.path = path
            showAvatar()
        }
    }

    private fun showAvatar() {
        // Any new picture invalidates an id uploaded earlier, which forces a fresh upload on the
        // next confirm.
        mAvatarID = 0
        findViewById<WebImageView>(R.id.wiv_cover).setImagePath(temp?.path)
        findViewById<FakeBoldTextView>(R.id.tv_upload_background_image).visibility = View.INVISIBLE
        checkUpdate()
    }

    fun checkUpdate() {
        // The selected state of the confirm button acts as its enabled flag. It is true only when
        // the name, the profile and a cover picture are all present.
        findViewById<FilletTextView>(R.id.tv_confirm).isSelected = findViewById<FakeBoldTextView>(R.id.tv_family_name).text.isNotEmpty()
                && findViewById<FakeBoldTextView>(R.id.tv_family_profile).text.isNotEmpty()
                && temp != null
    }

    fun confirm() {
        // Taps made while the form is incomplete do nothing and give no feedback.
        if (findViewById<FilletTextView>(R.id.tv_confirm).isSelected) {
            sendImageToServer()
        }
    }

    private fun sendImageToServer() {
        Loading.showLoading(this)
        // If an earlier upload succeeded but the create call failed, a retry reuses the stored id
        // and skips the upload.
        if (mAvatarID > 0) {
            initInfo()
        } else {
            // Uploads the single cover picture. On success, the first returned image id is kept
            // and the family is created with it.
            val uploader = Uploader("avatar")
            val tasks = ArrayList<LocalMedia>()
            tasks.add(temp!!)
            uploader.upload(tasks, "avatar", null, object : UploadFinishCallback {
                override fun onUploadFinished(videoIds: MutableList<Long>?, imgIds: MutableList<Long>?, medias: ArrayList<LocalMedia>?) {
                    if (null != imgIds && imgIds.isNotEmpty()) {
                        mAvatarID = imgIds[0]
                        initInfo()
                    }
                }

                // On failure the loading dialog is closed and mAvatarID stays 0, so the next
                // confirm uploads again.
                override fun onUploadFailed(e: Throwable) {
                    ToastUtil.showLENGTH_SHORT(e)
                    Loading.dismiss(this@CreateFamilyActivity)
                }
            })
        }
    }

    fun initInfo() {
        val familyName = findViewById<FakeBoldTextView>(R.id.tv_family_name).text.toString()
        val familyProfile = findViewById<FakeBoldTextView>(R.id.tv_family_profile).text.toString()
        // Sends the name, profile, cover id and join type. The result is delivered on the main
        // thread and bound to this activity's lifecycle through bindUntilEvent.
        familyApi.create(familyName, familyProfile, mAvatarID, type)
                .mainThread()
                .compose(bindUntilEvent())
                .subscribe({ data ->
                    Loading.dismiss(this@CreateFamilyActivity)
                    // Opens the new family's details with the "create" marker, tells other
                    // listeners through CreateFamilyEvent, then closes this form.
                    FamilyDetailsActivity.open(this, data?.family_id, "create")
                    EventBus.getDefault().post(CreateFamilyEvent())
                    finish()
                }, { error ->
                    Loading.dismiss(this@CreateFamilyActivity)
                    // On error the form stays open with its values and mAvatarID, so the user can
                    // submit again.
                    ToastUtil.showLENGTH_LONG(error)
                })
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            // Starts the screen with no extras, so every field begins empty.
            context.startActivity(Intent(context, CreateFamilyActivity::class.java))
        }
    }
}
