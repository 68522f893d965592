/*
 * Shows a list of ImageJson entries as swipeable full-screen pages, one fragment per entry except
 * type 2 entries: type 1 entries get GifBrowserFragment and the rest get ImageBrowseFragment. open
 * asks for the storage write permission first and starts the activity only once it is granted,
 * passing the list, start position and type as extras. onCreate reads those extras and sets up the
 * window before super.onCreate, then initView builds the pager. On first layout the start page
 * either runs its transformIn or fades its background in. A back press runs the current fragment's
 * transformOut instead of finishing at once, and in right-to-left layouts both the pager index and
 * the counter text are mirrored.
 */
package com.global.live.ui.mediabrowse

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.viewpager.widget.ViewPager
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.json.img.ImageJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.ui.mediabrowse.dragzoom.SwipeUtils
import com.global.live.utils.RtlUtils
import com.solvevio.components.log.Z
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.solvevio.rom.ROM
import com.trello.rxlifecycle.components.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_media_browse.*

/*
* 媒体浏览器，通过多个fragment实现多种类型图片浏览；支持拖拽缩放及进入、离开动画
* */
class MediaBrowseActivity : RxAppCompatActivity() {

    // Holds every entry, type 2 ones included, so position begins as an index into this list and
    // initView turns it into a page index.
    var list = ArrayList<ImageJson>()

    var position: Int = 0
    // Passed on only to ImageBrowseFragment pages.
    var type: Long = 0

    var adapter: MediaBrowsePagerAdapter? = null

    // Set by the first transformOut call, so a second back press finishes at once instead of
    // starting another exit animation.
    private var isTransformOut: Boolean = false

    // Pages in list order, filled once by iniFragment and shared with the adapter; RTL mirroring
    // is applied to pager indices, never to this list.
    private var fragments = ArrayList<BasePreviewFragment>()

    companion object {
        const val INTENT_LIST: String = "list"
        const val INTENT_POSITION: String = "position"

        // context must be an Activity, since it is cast to one for the permission request and for
        // overridePendingTransition.
        fun open(context: Context, list: ArrayList<ImageJson>, position: Int = 0, type: Long = 0) {
            PermissionProxy.with(context as Activity, object : PermissionProxyListener {
                override fun onGranted() {
                    val intent = Intent(context, MediaBrowseActivity::class.java)
                    intent.putParcelableArrayListExtra(INTENT_LIST, list)
                    intent.putExtra(INTENT_POSITION, position)
                    intent.putExtra("type", type)
                    context.startActivity(intent)
                    // Turning off the system transition leaves the fragment's own enter animation
                    // as the only visible one.
                    context.overridePendingTransition(0, 0)
                }

                override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                    // On denial the activity is not started; only a toast is shown.
                    ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                }

                override fun onSettingBack() {
                }
            }).title(AppController.instance?.getString(R.string.turn_on_storage_to_preview_images))
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .needGoSetting(true)
                .start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra gives an empty list and so no pages at all.
        list = intent.getParcelableArrayListExtra(INTENT_LIST) ?: ArrayList()
        position = intent.getIntExtra(INTENT_POSITION, 0)
        type = intent.getLongExtra("type", 0)

        SwipeUtils.convertActivityToTranslucent(this) { }

        setFullScreenFlag(window)

        // On Lollipop and Lollipop MR1 running MIUI or Flyme the status bar is made transparent;
        // on every other device light-status-bar mode is switched off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && (ROM.isMIUI() || ROM.isFlyme())
        ) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        } else {
            StatusBarCompat.setLightStatusBar(window, false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_browse)
        this.initView()
    }

    fun initView() {
        iniFragment()
        adapter = MediaBrowsePagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = adapter
        // Counts non-type-2 entries before the start index. Types [0,2,1,0] with position 3 give
        // take(3)=[0,2,1], so the count is 2, which is the page for list[3]. A negative position
        // is treated as 0.
        position = list.take(position.coerceAtLeast(0)).count { it?.type != 2 }
        // Clamps to the last page; with no pages this gives -1, which the page >= 0 check in
        // onGlobalLayout then skips.
        if (position >= fragments.size) {
            position = fragments.size - 1
        }
        // In RTL a page p sits at pager index size-p-1, so with 4 pages, page 1 is at index 2.
        if (RtlUtils.isRtl()) {
            viewPager.currentItem = fragments.size - position - 1
        } else {
            viewPager.currentItem = position
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                setCurDot(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Removes itself on its first call, so the enter animation runs only once.
        viewPager.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun onGlobalLayout() {
                if (viewPager != null) {
                    viewPager.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }

                val page = if (RtlUtils.isRtl()) fragments.size - position - 1 else position
                if (page < adapter?.count!!
                    && page >= 0) {
                    val fragment = adapter!!.getItem(page)
                    // Entries with a rect animate from that rect; others fade their background
                    // from transparent to near-black over 500 ms.
                    if (fragment.imageJson?.rect != null) {
                        fragment.transformIn()
                    } else {
                        val alphaAnim = ValueAnimator.ofInt(0, 255)
                            .setDuration(500)
                        alphaAnim.addUpdateListener { animation ->
                            if (fragment.mDragZoomLayout != null)
                                fragment.mDragZoomLayout!!.setBackgroundColor(
                                    Color.argb(
                                        animation.animatedValue as Int,
                                        3,
                                        3,
                                        3
                                    )
                                )
                        }
                        alphaAnim.start()
                    }
                }
            }
        })

        // The layout extends under the status bar because of the full-screen layout flags, so the
        // back button is pushed down by the bar's height.
        val statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        val layoutParams = iv_back.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = statusBarHeight

        iv_back.setOnClickListener {
            onBackPressed()
        }
        // currentItem was set before the page listener was added, so the counter is filled in here
        // for the start page.
        setCurDot(viewPager.currentItem)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun iniFragment() {
        // A null entry has a null type, so it falls to the else branch and gets an image page.
        for (i in 0 until list.size) {
            when {
                list[i]?.type == 2 -> {
                    // type 2 entries get no page
                }
                list[i]?.type == 1 -> {
                    fragments.add(GifBrowserFragment.newInstance(list[i]))
                }
                else -> {
                    fragments.add(ImageBrowseFragment.newInstance(list[i], type))
                }

            }
        }
    }


    // Turns off the system exit transition, matching open.
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    // Detaches the adapter and listeners before the fragment list is cleared.
    override fun onDestroy() {
        if (viewPager != null) {
            viewPager.adapter = null
            viewPager.clearOnPageChangeListeners()
            viewPager.removeAllViews()
        }

        fragments.clear()
        super.onDestroy()
    }

    // Every back press goes through transformOut.
    override fun onBackPressed() {
        transformOut()
    }


    // ORs in the layout flags, keeping any already set; any exception is passed to
    // Z.catchException.
    protected fun setFullScreenFlag(window: Window?) {
        try {
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val decorView = window.decorView
                decorView.systemUiVisibility = decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } catch (e: Exception) {
            Z.catchException(e)
        }
    }

    fun transformOut() {
        // A second call, or a call made before initView created the adapter, finishes at once.
        if (isTransformOut || adapter == null) {
            finish()
            return
        }
        isTransformOut = true
        val currItem = viewPager.currentItem
        if (adapter != null
            && currItem < adapter!!.count
            && currItem >= 0
        ) {
            val fragment = adapter!!.getItem(currItem)
            fragment.transformOut()
        } else {
            finish()
        }
    }

    fun setCurDot(position: Int) {
        // LTR shows p+1 of size; RTL shows size-p, so with 4 pages index 3 reads 1/4, which is
        // logical page 0.
        tv_position.text = "${if (RtlUtils.isRtl()) fragments.size - position else position + 1}/${fragments.size}"

    }


}
