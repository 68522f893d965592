/*
 * Hosts a Cocos game view in a FrameLayout sheet and forwards app events into the game as named
 * actions with string payloads. The init block inflates the layout, sizes the game view, starts a
 * CocosHelper on it and schedules a fallback reveal. initSuccess() reveals the view earlier and
 * hides the loading views. EventBus subscribers, onResume and the foreground listener all send
 * through callHandler(), which runs each action on the helper's GL thread. onDetachedFromWindow
 * undoes the EventBus and foreground registrations and cancels the pending reveal.
 */
package com.global.live.ui.live.game

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.event.ConnectedStatusEvent
import com.global.live.event.GameActionEvent
import com.global.live.ui.live.event.ChargeSuccessToGameEvent
import com.global.live.widget.BaseWebGameSheet
import com.global.live.widget.pag.MyPAGView
import com.quavidex.android.games.jsb.HYCCGamesJSB
import com.solvevio.delegate.ProcessDelegate

import org.cocos2dx.lib.CocosHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WebGameSheet(val activity: Activity, val url: String?, var contentView: View) :
    BaseWebGameSheet(activity), ProcessDelegate.OnAppForegroundChangeListener {
    /**
     * Fallback reveal 5 seconds after construction, in case initSuccess() has not run yet; it is
     * removed on detach.
     */
    val runnable = Runnable {
        findViewById<FrameLayout>(R.id.game_view).visibility = View.VISIBLE
    }

    fun getLayoutResId(): Int {
        return R.layout.sheet_web_game
    }

    /**
     * A null helper drops the action. Otherwise the action runs later on the helper's GL thread,
     * not on the caller's thread.
     */
    override fun callHandler(name: String, data: String?) {
        if (cocosHelper != null) {
            cocosHelper?.runOnGLThread {
                HYCCGamesJSB.excuteGameAction(name, data)
            }
        }
    }

    override fun initSuccess() {
        findViewById<FrameLayout>(R.id.game_view).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
        findViewById<MyPAGView>(R.id.lottie_loading).visibility = View.GONE
    }

    /**
     * Must stay above the init block: Kotlin runs initializers in order, so moving this null
     * initializer below init would wipe out the helper started there.
     */
    var cocosHelper: CocosHelper? = null

    init {
        LayoutInflater.from(activity).inflate(getLayoutResId(), this)
        ProcessDelegate.getInstance().registerListener(this)
        val screenWidth = UIUtils.getScreenWidth()
        // Integer math for a 375:437 width-to-height ratio; a 1080 px wide screen gives 1080 * 437
        // / 375 = 1258 px.
        val screenHeight = screenWidth * 437 / 375
        val layoutParams = FrameLayout.LayoutParams(screenWidth, screenHeight)

        findViewById<FrameLayout>(R.id.game_view).layoutParams = layoutParams
        id = R.id.id_webview_game
        cocosHelper = CocosHelper(context as Activity, findViewById<FrameLayout>(R.id.game_view))
        cocosHelper?.start()
        postDelayed(runnable, 5 * 1000)
    }


    override fun onResume() {
        val json = JSONObject()
        json.put("visibility", true)
        callHandler("visibleChange", json.toString())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws if the same subscriber registers twice, so a repeat attach checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        ProcessDelegate.getInstance().removeListener(this)
        removeCallbacks(runnable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gameAction(event: GameActionEvent) {
        callHandler("gameAction", event.getData())
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun connectedStatus(event: ConnectedStatusEvent) {
        callHandler("connectedStatus", event.getStatus().toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chargeSuccess(event: ChargeSuccessToGameEvent) {
    }


    /**
     * Foreground and background both use the visibleChange action, with payload
     * {"visibility":true} or {"visibility":false}.
     */
    override fun onForeground(activity: Activity?, duration: Long, start: Long, end: Long) {
        val json = JSONObject()
        json.put("visibility", true)
        callHandler("visibleChange", json.toString())
    }

    override fun onBackground(activity: Activity?, duration: Long, start: Long, end: Long) {
        val json = JSONObject()
        json.put("visibility", false)
        callHandler("visibleChange", json.toString())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun showOption() {
        // contentView must be a FrameLayout for the cast to work. The id lookup stops repeated
        // calls from adding this sheet a second time.
        if (contentView.findViewById<View>(R.id.id_webview_game) == null) {
            (contentView as FrameLayout).addView(this)
            id = R.id.id_webview_game
        }
    }

    override fun dismiss() {
    }
}
