/*
 * Shows one GIF from an ImageJson passed in the arguments. A Fresco thumbnail is displayed first,
 * and the encoded raw file is downloaded in the background with a progress ring. On success the
 * file is played in a GifImageView and the thumbnail is hidden. The DragZoomLayout handles
 * drag-to-close, and a long press offers saving to the album once the file exists. Download
 * callbacks post their view work to the main thread and re-read the fragment's view, because it
 * may be gone by then.
 */
package com.global.live.ui.mediabrowse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.compat.statusbar.StatusBarCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.global.base.json.img.ImageJson
import com.global.base.utils.FileUtil
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.common.AppController
import com.global.live.ui.mediabrowse.dragzoom.DragZoomLayout
import com.global.live.widget.RoundProgressBar
import com.global.live.widget.bigImage.ImageDownloadSubscriber
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.solvevio.components.log.ZLog
import com.solvevio.notch.NotchCompat
import org.json.JSONObject
import pl.droidsonroids.gif.GifImageView
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.ArrayList
import java.util.Locale

class GifBrowserFragment : BasePreviewFragment() {

    /**
     * Set only in the download success callback. Until it is set, the long-press menu is not
     * offered and saveImg does nothing.
     */
    var imageFile: File? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_gif, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // The argument is stored under INTENT_IMG by newInstance. When it is missing or null,
            // all of the setup below is skipped.
            imageJson = bundle.getParcelable(INTENT_IMG)

            if (imageJson != null) {
                val rect = imageJson!!.rect
                if (rect != null)
                    requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout).setThumbRect(rect)
                requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout).setDragEnable(true)
                // This is the width/height ratio, computed as a float. For example, w=480 and
                // h=270 give about 1.78.
                requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout).setWidthAndHeightRatio(imageJson!!.w.toFloat() / imageJson!!.h)
                requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout).setOnTransformListener { state ->
                    if (state == 2) {
                        activity?.finish()
                    }
                }
                val window = activity!!.window
                val notchCompat = NotchCompat.getInstance()
                // On notched screens only, the layout is pushed down by the status bar height so
                // the content starts below it.
                if (notchCompat.hasNotchInScreen(window)) {
                    val rect = StatusBarCompat.getStatusBarRect(window)
                    requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout).setPadding(0, rect.height(), 0, 0)
                }
                // The thumbnail is shown only when a thumb_url exists, and the success callback
                // hides it again.
                if (!TextUtils.isEmpty(imageJson!!.thumb_url)) {
                    requireView().findViewById<SimpleDraweeView>(R.id.ivThumb).setImageURI(imageJson!!.thumb_url)
                    requireView().findViewById<SimpleDraweeView>(R.id.ivThumb).setColorFilter(0)
                    requireView().findViewById<SimpleDraweeView>(R.id.ivThumb).visibility = View.VISIBLE
                }
                val uri = Uri.parse(imageJson!!.raw_url)
                val imageRequest = ImageRequest.fromUri(imageJson!!.raw_url)
                // The encoded bytes are fetched with the background pool executor. Each callback
                // below schedules its UI work on a main-thread worker.
                Fresco.getImagePipeline().fetchEncodedImage(imageRequest, true).subscribe(object : ImageDownloadSubscriber(uri) {
                    override fun onProgress(progress: Int) {
                        AndroidSchedulers.mainThread().createWorker().schedule {
                            // The fragment's view can be null if it was destroyed before progress
                            // arrived, so each update is guarded.
                            val contentView = this@GifBrowserFragment.view
                            if (contentView != null && contentView.findViewById<RoundProgressBar>(R.id.progressView) != null) {
                                contentView.findViewById<RoundProgressBar>(R.id.progressView).visibility = View.VISIBLE
                                contentView.findViewById<RoundProgressBar>(R.id.progressView).setProgress(progress)
                            }
                        }
                    }

                    override fun onSuccess(image: File) {
                        AndroidSchedulers.mainThread().createWorker().schedule {
                            // The file is kept even when the view is gone, so a later save can
                            // still use it.
                            this@GifBrowserFragment.imageFile = image
                            val contentView = this@GifBrowserFragment.view
                            if (contentView != null && contentView.findViewById<RoundProgressBar>(R.id.progressView) != null) {
                                contentView.findViewById<RoundProgressBar>(R.id.progressView).visibility = View.GONE
                            }
                            if (contentView != null && contentView.findViewById<GifImageView>(R.id.ivGif) != null) {
                                contentView.findViewById<GifImageView>(R.id.ivGif).setColorFilter(0)
                                contentView.findViewById<GifImageView>(R.id.ivGif).setImageURI(Uri.fromFile(image))
                                val ivThumb = contentView.findViewById<SimpleDraweeView>(R.id.ivThumb)
                                if (ivThumb != null) {
                                    ivThumb.visibility = View.GONE
                                }
                            }
                        }
                    }

                    override fun onFail(throwable: Throwable) {
                        ZLog.e(throwable)
                        AndroidSchedulers.mainThread().createWorker().schedule {
                            val contentView = this@GifBrowserFragment.view
                            if (contentView != null && contentView.findViewById<RoundProgressBar>(R.id.progressView) != null) {
                                contentView.findViewById<RoundProgressBar>(R.id.progressView).visibility = View.GONE
                            }
                            // showErrorMessage calls getString, which needs the fragment to be
                            // attached.
                            if (isAdded) {
                                showErrorMessage(throwable)
                            }
                        }
                    }
                }, AppInstances.getPoolExecutor().forBackgroundTasks())
                // A tap on the GIF plays the exit transform, but only while the fragment is
                // attached.
                requireView().findViewById<GifImageView>(R.id.ivGif).setOnClickListener {
                    if (isAdded) {
                        transformOut()
                    }
                }
                initDragZoomLayout(requireView().findViewById(R.id.dragZoomLayout), requireView().findViewById(R.id.rootView))
            }
        }
        // Bound even when no arguments were given; returns false when no save menu is offered, so
        // the long press is not consumed then.
        requireView().findViewById<GifImageView>(R.id.ivGif).setOnLongClickListener(View.OnLongClickListener {
            // The menu is declined unless the raw URL starts with "http" and the download has
            // finished. For example, a local file path returns false here and the press is not
            // consumed.
            if (imageJson == null || imageJson!!.raw_url == null ||
                !imageJson!!.raw_url!!.startsWith("http") || imageFile == null) {
                return@OnLongClickListener false
            }
            val optionItems: MutableList<BaseSelectBottomSheet.OptionItem> = ArrayList()
            val string = AppController.instance?.getString(R.string.Save_into_the_album)
            optionItems.add(BaseSelectBottomSheet.OptionItem(string, R.string.Save_into_the_album))
            // Assumes the fragment's context is an Activity, as the sheet constructor requires.
            val bottomSheet = SelectBottomSheet(
                context as Activity,
                object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override  fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                        if (tag == R.string.Save_into_the_album) {
                            saveImg()
                        }
                    }
                }
            )
            bottomSheet.addItems(optionItems)
            bottomSheet.showOption()
            // Returning true consumes the long press once the menu is shown.
            true
        })
    }

    /**
     * Asks FileUtil to scan the downloaded file and broadcasts a media-scanner intent for the
     * returned URI. A null URI or an error shows a "Failed" toast. When scanFile returns null,
     * nothing happens.
     */
    fun saveImg() {
        if (imageFile == null) {
            return
        }
        val observable = FileUtil.scanFile(activity as Activity?, imageFile)
        observable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Subscriber<Uri?>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
            }

            override fun onNext(uri: Uri?) {
                if (uri != null) {
                    val localIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                    localIntent.data = uri
                    val activity1 = activity
                    activity1?.sendBroadcast(localIntent)
                } else {
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                }
            }
        })
    }

    private fun showErrorMessage(throwable: Throwable) {
        val messageBuilder = StringBuilder(getString(R.string.download_error))
        val errorMsg = throwable.message
        if (!TextUtils.isEmpty(errorMsg)) {
            // The message is lowercased, so the "code" and "message" keys are matched regardless
            // of case.
            val lowerCase = errorMsg!!.lowercase(Locale.getDefault())
            val code: String? = findMatchValue(lowerCase, "code")
            TextUtils.isEmpty(code)
            if (!TextUtils.isEmpty(findMatchValue(lowerCase, "message"))) {
                TextUtils.isEmpty(code)
            }
        }
        // The toast is built from the throwable passed in.
        ToastUtil.showLENGTH_SHORT(throwable)
    }

    /**
     * Returns the text between "key=" and the next comma. For "code=404, message=x", the key
     * "code" gives index 0, endIndex 5 and a comma at 8, so the result is "404". With no trailing
     * comma, or with no key, it returns null. indexOf takes the first occurrence, so "errorcode="
     * would also match "code".
     */
    private fun findMatchValue(errorMsg: String, text: String): String? {
        val index = errorMsg.indexOf("$text=")
        if (index == -1) return null
        val endIndex = index + text.length + 1
        val comma = errorMsg.indexOf(",", endIndex)
        return if (comma == -1) null else errorMsg.substring(endIndex, comma)
    }

    override fun onPageChange() {

    }

    companion object {
        const val INTENT_IMG = "imageJson"

        /**
         * A null imageJson is still stored. The fragment then skips all setup and its long press
         * is never consumed.
         */
        fun newInstance(imageJson: ImageJson?): GifBrowserFragment {
            val fragment = GifBrowserFragment()
            val bundle = Bundle()
            bundle.putParcelable(INTENT_IMG, imageJson)
            fragment.arguments = bundle
            return fragment
        }
    }
}
