/*
 * Shows a single image full-screen for a media browser page. Arguments carry an ImageJson and a
 * numeric type, and onViewCreated reads them, sets up BigImageView and its
 * SubsamplingScaleImageView, and mirrors load progress into a RoundProgressBar. It also gives
 * DragZoomLayout the thumbnail rect and aspect ratio. Remote URLs load through showImage with an
 * optional thumbnail, while local paths are handed in as an already cached file. A long press on a
 * downloaded remote image opens a bottom sheet whose one option, saveImg, scans the file into the
 * gallery; a positive type shows an ID label and blocks that menu.
 */
package com.global.live.ui.mediabrowse

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.global.base.ext.thanZero
import com.global.base.json.img.ImageJson
import com.global.base.matisse.internal.ui.widget.SquareFrameLayout
import com.global.base.utils.FileUtil
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.ui.mediabrowse.dragzoom.DragZoomLayout
import com.global.live.widget.RoundProgressBar
import com.global.live.widget.bigImage.BigImageView
import com.global.live.widget.bigImage.ProgressIndicator
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import org.json.JSONObject
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.lang.ref.WeakReference

class ImageBrowseFragment : BasePreviewFragment(), View.OnLongClickListener {

    /**
     * Read back from arguments in onViewCreated. Any value above zero, checked with thanZero,
     * shows the ID label and makes onLongClick consume the press without a menu.
     */
    var type: Long = 0L

    companion object {
        const val INTENT_IMG = "imageJson"

        /**
         * Puts the inputs in arguments so they survive fragment recreation; onViewCreated reads
         * them back under the same keys, with type defaulting to 0.
         */
        fun newInstance(imageJson: ImageJson?, type: Long = 0): ImageBrowseFragment {
            return ImageBrowseFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable(INTENT_IMG, imageJson)
                bundle.putLong("type", type)
                arguments = bundle
            }
        }

    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        return inflater.inflate(R.layout.fragment_media_img, null)
    }


    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the listeners and the loading branch below, which all read imageJson.
        imageJson = arguments?.getParcelable(INTENT_IMG)
        type = arguments?.getLong("type", 0L) ?: 0L
        // For example, a type of 42 reveals the middle label with the text "ID:42".
        if (type.thanZero()) {
            requireView().findViewById<SquareFrameLayout>(R.id.fl_mid).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_mid).text = "ID:$type"
        }
        requireView().findViewById<BigImageView>(R.id.big_image).let {
            it.setOptimizeDisplay(true)
            it.setInitScaleType(3)
        }
        val imageView: SubsamplingScaleImageView =
            requireView().findViewById<BigImageView>(R.id.big_image).imageView
        imageView.setZoomEnabled(true)
        imageView.setMinimumScaleType(1)
        requireView().findViewById<RoundProgressBar>(R.id.progressView).visibility = View.VISIBLE
        requireView().findViewById<RoundProgressBar>(R.id.progressView).progress = 0

        requireView().findViewById<BigImageView>(R.id.big_image)
            .setOnClickListener {
                if (imageJson?.rect != null) {
                    transformOut()
                } else {
                    activity?.finish()
                }
            }
        requireView().findViewById<BigImageView>(R.id.big_image).gifImageView.setOnLongClickListener(this)

        // Held weakly so the loader's callbacks do not keep the progress bar alive; every callback
        // checks for null before touching it.
        val weakProgressView: WeakReference<RoundProgressBar?> =
            WeakReference(requireView().findViewById<RoundProgressBar?>(R.id.progressView))
        requireView().findViewById<BigImageView>(R.id.big_image)
            .setProgressIndicator(object : ProgressIndicator {
                override fun onStart() {
                    weakProgressView.get()?.visibility = View.VISIBLE
                }

                // Values below 100 move the bar and 100 or more hides it, e.g. 40 shows 40 percent
                // and 100 removes the bar.
                override fun onProgress(progress: Int) {
                    weakProgressView.get()?.let {
                        if (progress < 100) {
                            it.progress = progress
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                }

                override fun onError() {
                    if (isAdded)
                        weakProgressView.get()?.visibility = View.GONE
                }

                override fun onFinish() {
                    if (isAdded)
                        weakProgressView.get()?.visibility = View.GONE
                }

                // Drag-to-dismiss is enabled only after the image has loaded and while the
                // progress bar reference is still alive.
                override fun onFinishLoaded() {
                    if (weakProgressView.get() != null)
                        requireView().findViewById<DragZoomLayout?>(R.id.dragZoomLayout)
                            ?.setDragEnable(true)

                }

                // Returning null means BigImageView gets no extra indicator view from this object.
                override fun getView(parent: BigImageView): View? {
                    return null
                }
            })
        // Taps go back through the host activity, but only while the fragment is attached.
        requireView().findViewById<BigImageView>(R.id.big_image).setOnClickListener {
            if (isAdded)
                activity!!.onBackPressed()
        }
        requireView().findViewById<BigImageView>(R.id.big_image)
            .setOnLongClickListener(this)

        // An empty raw_url loads nothing. A .bmp URL still goes on to load after the toast.
        imageJson?.raw_url?.let { it ->
            if (!TextUtils.isEmpty(it)) {
                if (it.contains(".bmp")) {
                    ToastUtil.showLENGTH_SHORT(R.string.viewing_this_type_of_image_is_not_supported)
                }
                if (it.startsWith("http")) {
                    // Without a thumbnail, Uri.EMPTY is passed as the thumbnail and only the full
                    // image is requested.
                    val uri =
                        if (TextUtils.isEmpty(imageJson?.thumb_url)) Uri.EMPTY else Uri.parse(
                            imageJson?.thumb_url
                        )
                    requireView().findViewById<BigImageView>(R.id.big_image)
                        .showImage(uri, Uri.parse(it))
                } else {
                    // Any raw_url not starting with http is taken as a local path: onCacheMiss and
                    // onFinish are called directly to show the file without a download, and the
                    // progress bar is hidden by hand.
                    val file = File(imageJson?.raw_url!!)
                    requireView().findViewById<BigImageView>(R.id.big_image).onCacheMiss(file)
                    requireView().findViewById<BigImageView>(R.id.big_image).onFinish()
                    requireView().findViewById<RoundProgressBar>(R.id.progressView).visibility = View.GONE
                }
            }
        }
        initDragZoomLayout(
            requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout),
            requireView().findViewById<FrameLayout>(R.id.root)
        )
        imageJson?.let { item ->
            requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout)
                .setThumbRect(item.rect)
            // The ratio is set only when both sizes are positive, so there is no division by zero;
            // e.g. w 1080 and h 1920 give 0.5625.
            if (item.w > 0 && item.h > 0) {
                requireView().findViewById<DragZoomLayout>(R.id.dragZoomLayout)
                    .setWidthAndHeightRatio(item.w.toFloat() / item.h)
            }
        }
    }


    /**
     * Handles a click by going back through the host activity.
     */
    fun onClick(v: View?) {
        activity!!.onBackPressed()
    }

    /**
     * Does nothing until BigImageView holds a downloaded imageFile. The scan result arrives on the
     * main thread: a non-null Uri triggers a media scanner broadcast and a success toast, while a
     * null Uri or an error shows a failure toast.
     */
    fun saveImg() {
        if (requireView().findViewById<BigImageView>(R.id.big_image).imageFile != null) {
            FileUtil.scanFile(activity as Activity?, requireView().findViewById<BigImageView>(R.id.big_image).imageFile)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Subscriber<Uri>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                    }

                    override fun onNext(uri: Uri?) {
                        if (uri != null) {
                            //通知图库更新
                            val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            scannerIntent.data = uri
                            activity?.let { it.sendBroadcast(scannerIntent) }
                            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                        } else {
                            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                        }
                    }
                })
        }
    }


    /**
     * Returning true consumes the press. The menu appears only for an http raw_url whose file has
     * finished downloading; otherwise, or if anything below throws, the exception is swallowed and
     * false is returned.
     */
    override fun onLongClick(v: View?): Boolean {
        if (type.thanZero()) return true
        try {
            if (imageJson?.raw_url?.startsWith("http") == true && requireView().findViewById<BigImageView?>(
                    R.id.big_image
                )?.imageFile != null
            ) {
                // The item's tag is its string resource id, which onSheetItemClicked matches to
                // choose the action.
                val stringList: ArrayList<BaseSelectBottomSheet.OptionItem> = ArrayList()
                stringList.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Save_into_the_album),
                        R.string.Save_into_the_album
                    )
                )

                // Requires the fragment's context to be an Activity; if the cast fails, the catch
                // below returns false.
                SelectBottomSheet(
                    context as Activity,
                    object : BaseSelectBottomSheet.OnSheetItemClickListener {
                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                            when (tag) {
                                R.string.Save_into_the_album ->
                                    //保存图片
                                    saveImg()
                            }
                        }
                    }
                ).apply {
                    addItems(stringList)
                }.showOption()
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    override fun onPageChange() {

    }
}
