/*
 * Collects a family name and a square-cropped cover image, uploads the cover, then sends a
 * first-step create request and moves on to the intro screen. Tapping the cover asks for
 * permissions, opens the picker, and hands the picked image to the crop screen; the cropped result
 * lands in showAvatar. Both name edits and cover changes run checkUpdate, which decides whether
 * the confirm button is selected, and confirm acts only in that state. State is shared through
 * temp (the chosen media) and mAvatarID (the uploaded image id), and a FinishCreateFamilyEvent
 * closes the screen.
 */
package com.global.live.ui.family

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.event.FinishCreateFamilyEvent
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.widget.CommonTitleView
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList

class CreateFamilyV2Activity : BaseActivity(), View.OnClickListener {

    /**
     * Request code for the picker; crop results come back under request code 69 instead, handled
     * in setSelectMedia.
     */
    private val reqCodeSelectPicture = 100 //选择图片
    /**
     * Chosen media whose path is replaced by the cropped file; non-null enables confirm and shows
     * the camera icon.
     */
    private var temp: LocalMedia? = null
    /**
     * Server id of the uploaded cover; 0 means not uploaded yet, so sendImageToServer uploads
     * before creating.
     */
    private var mAvatarID: Long = 0L
    /**
     * Scroll distance over which the header background fades in.
     */
    private val dp44 by lazy { UIUtils.dpToPx(44f) }
    val familyApi by lazy { FamilyApi() }

    override fun initView() {

        // The bar spans the status bar plus a 44dp title area.
        findViewById<FrameLayout>(R.id.fl_bar).layoutParams.height =
            UIUtils.dpToPx(44f) + StatusBarHeightUtil.getStatusBarHeight(this)

        findViewById<WebImageView>(R.id.wiv_cover).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<CommonTitleView>(R.id.titleView).hideLeftImg()
        // Alpha grows linearly with scroll, for example with dp44 of 132 px a scrollY of 66 gives
        // 0.5, and anything past 132 stays at 1.
        findViewById<NestedScrollView>(R.id.sv_create).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > dp44) {
                findViewById<View>(R.id.view_background).alpha = 1f
            } else {
                // Converting to float first keeps the ratio from truncating to 0.
                val a = scrollY.toFloat() / dp44
                findViewById<View>(R.id.view_background).alpha = a
            }
        })

        findViewById<EditText>(R.id.et_family_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Only a warning: the text is not cut, and checkUpdate then leaves confirm
                // unselected because the length exceeds MAX_COUNT.
                if (StringUtil.length(s.toString()) > MAX_COUNT) {
                    ToastUtil.showLENGTH_SHORT(R.string.Max_family_name)
                }
                checkUpdate()
            }

        })

        // The right-side title button closes the screen, since the left image is hidden above.
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener { finish() }
        StatusBarCompat.setLightStatusBar(window, false)
        findViewById<CommonTitleView>(R.id.titleView).setTitleMode(0)

        liveEvent(this, "show", "create_page", hashMapOf(
            "type" to 0
        ))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_family_v2
    }

    override fun onClick(v: View?) {
        // Clicks are dispatched only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            // Each branch compares the clicked view against a fresh lookup of the same id.
            when (v) {
                findViewById<FilletTextView>(R.id.tv_confirm) -> confirm()
                findViewById<WebImageView>(R.id.wiv_cover) -> {
                    // The picker opens only from onGranted; a denial shows a toast, and
                    // needGoSetting(true) is passed for the settings route.
                    PermissionProxy.with(this, object : PermissionProxyListener {
                        override fun onGranted() {
                            MatisseHelper.openForSingleStaticImageSelect(
                                this@CreateFamilyV2Activity,
                                reqCodeSelectPicture,
                                MatisseActivity::class.java
                            )
                        }

                        override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                            ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                        }

                        override fun onSettingBack() {

                        }
                    }).title(getString(R.string.turn_on_storage_to_preview_images))
                        .permissions(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CAMERA"
                        ).needGoSetting(true).start()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK goes on to media handling, result code 96 only shows a toast, and every other
        // result, including cancel, is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }

            96 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
    }

    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        data ?: return
        if (requestCode == reqCodeSelectPicture) {
            val localMedia = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            localMedia.forEach {
                // Only the first item whose type is not 1 is used; the return below stops the loop
                // after it.
                if (it.type != 1) {
                    temp = it
                    val mPath: String = it.path
                    try {
                        val uri = Uri.parse("file://$mPath")
                        // The crop destination keeps the source file name but lives in the app's
                        // temp directory.
                        val destination = uri.path?.let { it1 -> File(it1) }?.let { it2 ->
                            Uri.fromFile(File(
                                AppInstances.getPathManager().tmpFilePath, it2.name))
                        }
                        // Cropping starts only when a destination was built and the URI is
                        // absolute, with the output size set to the screen width.
                        if (destination != null && uri.isAbsolute) {
                            val widthPixels =
                                resources.getDisplayMetrics().widthPixels
                            Crop.squareCrop(this, uri, destination, widthPixels, getString(R.string.tailor_the_cover))
                        }
                    } catch (e: Exception) {
                        // On any error the failure is logged and the uncropped image is shown as
                        // the cover.
                        LoginErrorEvent.loginErrorEvent(this, "matisse", e, true)
                        showAvatar()
                    }
                    return
                }
            }
        } else if (requestCode == 69) {
            // The crop output path replaces temp's path; if there is no output, the path becomes
            // null.
            val output = Crop.getOutput(data)
            val path = output?.path
            temp?.path = path
            showAvatar()
        }

    }

    private fun showAvatar() {

        // Clearing the id forces a fresh upload of the new image on the next confirm.
        mAvatarID = 0L
        findViewById<WebImageView>(R.id.wiv_cover).setImagePath(temp?.path)
        checkUpdate()

    }

    fun checkUpdate() {
        // Trims the name and drops newlines, the same normalization startNext sends to the server.
        val name = findViewById<EditText>(R.id.et_family_name).text.toString().trim()
            .filter { it != '\n' }
        val nameLen = StringUtil.length(name)
        findViewById<FilletTextView>(R.id.tv_confirm).isSelected =
            nameLen in 1..MAX_COUNT && temp != null
        if (temp != null) {
            findViewById<ImageView>(R.id.iv_camera).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_camera).visibility = View.INVISIBLE
        }
    }

    fun confirm() {
        // The selected state from checkUpdate is the only gate, so the button cannot submit an
        // invalid form.
        if (findViewById<FilletTextView>(R.id.tv_confirm).isSelected) {
            sendImageToServer()

        }
    }

    private fun sendImageToServer() {
        // Loading is dismissed later by startNext's callbacks, by an upload failure, or by an
        // empty upload result.
        Loading.showLoading(this)
        // A positive id means the cover was already uploaded, so a retry after a failed create
        // skips the upload.
        if (mAvatarID > 0) {
            startNext()
        } else {
            val uploader = Uploader("avatar")
            val list: ArrayList<LocalMedia> = ArrayList()
            // temp is non-null here because the confirm button is selected only when a cover
            // exists.
            list.add(temp!!)
            uploader.upload(list, "avatar", null, object : UploadFinishCallback {
                override fun onUploadFinished(
                    videoIds: MutableList<Long>?,
                    imgIds: MutableList<Long>?,
                    allMedia: ArrayList<LocalMedia>?
                ) {
                    // With no image id returned, mAvatarID stays 0 and no create request is sent.
                    if (!imgIds.isNullOrEmpty()) {
                        // Only the first returned image id is kept as the cover id.
                        mAvatarID = imgIds[0]
                        startNext()
                    } else {
                        Loading.dismiss(this@CreateFamilyV2Activity)
                    }
                }

                override fun onUploadFailed(exception: Throwable) {
                    ToastUtil.showLENGTH_SHORT(exception)
                    // The failure path dismisses the loading here; on success startNext
                    // dismisses it in both outcomes.
                    Loading.dismiss(this@CreateFamilyV2Activity)
                }
            })
        }
    }

    fun startNext() {

        // Sends the normalized name and uploaded cover id as step 1 of creation.
        FamilyApi().createV2(findViewById<EditText>(R.id.et_family_name).text.toString().trim().filter { it != '\n' }, cover_id = mAvatarID, step = 1L)
            .mainThread()
            .progressSubscribe({
                // On success opens the intro screen with the cover id, local path and name; this
                // screen stays open until a FinishCreateFamilyEvent arrives.
                CreateFamilyV2IntroActivity.open(this, mAvatarID, temp?.path, findViewById<EditText>(R.id.et_family_name).text.toString().trim().filter { it != '\n' })
                liveEvent(this,"click","next_btn_create_family",
                    hashMapOf(
                        "type" to 0,
                        "result" to 0
                    )
                )
                Loading.dismiss(this)

            }, this) {
                // The failure branch logs the same event with result 1, where success uses result
                // 0.
                liveEvent(this, "click", "next_btn_create_family",
                    hashMapOf(
                        "type" to 0,
                        "result" to 1
                    )
                )
                Loading.dismiss(this)
            }

    }

    /**
     * Runs on the main thread so finish() is called from the UI thread whenever the create flow
     * signals completion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finshActivity(event: FinishCreateFamilyEvent) {
        finish()
    }

    companion object {
        /**
         * Upper bound on the name length as measured by StringUtil.length, used by both the
         * warning toast and checkUpdate.
         */
        const val MAX_COUNT = 20
        @JvmStatic
        fun open(context: Context) {
            // Starts the screen with no extras, so every field begins empty.
            val intent = Intent(context, CreateFamilyV2Activity::class.java)
            context.startActivity(intent)
        }
    }
}
