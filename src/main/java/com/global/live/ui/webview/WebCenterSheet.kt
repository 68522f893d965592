/*
 * Displays a web page in a centered sheet whose height is ratio times the screen width. Each
 * showOption call loads the url and registers the sheet for events. performDismiss destroys the
 * web view, posts WebSheetDismissEvent and CloseWebEvent carrying the url, and then unregisters.
 * When needLoading is 1, a loading overlay hides once the page finishes, and a failed load
 * dismisses the sheet with a toast.
 */
package com.global.live.ui.webview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.event.CloseWindowEvent
import com.global.live.event.WebSheetDismissEvent
import com.global.live.push.event.CloseWebEvent
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebCenterSheet(
    activity: Activity, val url: String?, val ratio: Float = 1F,val type:Int=0,val needLoading:Int = 0
) :
    BaseCenterSheet(activity), View.OnClickListener {

    init {
        val sheetLayout: FilletLayout = findViewById(R.id.layout_sheet_dialog)
        // Height comes from screen width, not height: for example, ratio 1.2 on a 1080 px wide
        // screen gives 1296 px.
        sheetLayout.layoutParams.height = (ratio * UIUtils.getScreenWidth()).toInt()
        // Only type 5 paints the dim backdrop solid live_black.
        if (type == 5){
            findViewById<View>(R.id.dim_view).setBackgroundColor(getResources().getColor(R.color.live_black))
        }
        id = R.id.id_game_banner
        if(needLoading==1){
            // The first callback hides the loading overlay; the second dismisses the sheet and
            // shows a request-failed toast.
            findViewById<MlWebView>(R.id.webView).setloadOver(  {
                PageFinish()
            },{
                dismiss()
                ToastUtil.showLENGTH_SHORT(R.string.Request_failed)
            })
        }
    }
    fun PageFinish(){
        findViewById<FrameLayout>(R.id.game_loading).visibility = View.GONE
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_center_web
    }

    override fun showOption(
        rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean
    ): Boolean {
        findViewById<MlWebView>(R.id.webView)?.loadUrl(url ?: "")
        // The guard keeps repeated showOption calls from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun onClick(v: View?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeWindow(event: CloseWindowEvent) {
        // Only dismisses a sheet that is currently attached.
        if (isAdded()) {
            dismiss()
        }
    }

    override fun performDismiss() {
        // The web view is torn down first, then listeners are told about the dismissal, and the
        // sheet unregisters before the base dismissal runs.
        findViewById<MlWebView>(R.id.webView).removeAllViews()
        findViewById<MlWebView>(R.id.webView).destroy()
        findViewById<MlWebView>(R.id.webView).destroyPay()
        EventBus.getDefault().post(WebSheetDismissEvent())
        EventBus.getDefault().post(CloseWebEvent(url))
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.performDismiss()
    }

}
