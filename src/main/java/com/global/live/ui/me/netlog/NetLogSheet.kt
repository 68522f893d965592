/*
 * A centered dialog that cannot be cancelled runs a seven-check diagnosis when it is attached:
 * NET, PING, HTTP, HOST, PORT_SCAN, MTU_SCAN and NSLOOKUP, against the app's diagnosis host. A
 * progress icon spins while it runs. Each successful check's JSON is stored in one shared
 * JSONObject under the check's name and raises the percent label. On failure or finish, that
 * object is reported once through ReportNetLog, and the report's callback stops the spinner, shows
 * the done icon and makes the confirm button dismiss the sheet. isSend stops a second report if
 * both onFail and onFinish arrive.
 */
package com.global.live.ui.me.netlog

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.firebase.ReportNetLog
import com.global.live.network.ConnectInterceptor
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import fairy.easy.httpmodel.HttpModelHelper
import fairy.easy.httpmodel.resource.HttpListener
import fairy.easy.httpmodel.resource.HttpType
import org.json.JSONObject

class NetLogSheet(activity: Activity) : BaseCenterSheet(activity) {
    override fun getLayoutResId() = R.layout.sheet_net_log

    /**
     * Set right after the first ReportNetLog.send call, so whichever of onFail or onFinish comes
     * second skips reporting.
     */
    var isSend =  false

    var progress = 0
    var total = 10

    var animScaleX: ObjectAnimator
    /**
     * Starts at 3, so the first success shows 4*10 = 40%, and after all seven checks it reaches
     * 10*10 = 100%.
     */
    var curCount = 3
    init {
        // One linear 0 to 360 degree turn per second, repeated many times, gives a constant spin
        // until a cancel call stops it. The sheet stays non-cancellable until a run ends.
        animScaleX  = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_progress),"rotation",0f,360f)
        setCancelable(false)
        animScaleX.duration = 1000
        animScaleX.interpolator = LinearInterpolator()
        animScaleX.repeatCount = 1000
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        return super.showOption(rootView, isTop, isShowNav)
    }

    /**
     * Both the spin and a new diagnosis start every time the sheet is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animScaleX.start()
        startLog()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the spin if the sheet leaves the window before the report callback cancels it.
        animScaleX.cancel()

    }
    var isFinish = true
    private fun startLog() {
        isFinish = false
        // Local to this run and captured by the listener, so it gathers the results of this run
        // only.
        val jsonObject =  JSONObject()
        HttpModelHelper.getInstance()
            .init(AppController.instance?.applicationContext)
            .setModelLoader(OkHttpUrlLoader())
            .setFactory()
            .addType(HttpType.NET)
            .addType(HttpType.PING)
            .addType(HttpType.HTTP)
            .addType(HttpType.HOST)
            .addType(HttpType.PORT_SCAN)
            .addType(HttpType.MTU_SCAN)
            .addType(HttpType.NSLOOKUP)
            .build()
            .startAsync(ConnectInterceptor.diagnosisHost(),object : HttpListener {
                override fun onSuccess(httpType: HttpType, result: JSONObject) {
                    // Results are keyed by check name, so a repeated name would overwrite the
                    // earlier result.
                    jsonObject.put(httpType.getName(),result)
                    curCount++
                    // Each finished check adds 10% to the shown progress, capped at 100%
                    var percent = (curCount*10)
                    if (percent > 100)
                        percent = 100
                    findViewById<TextView>(R.id.tv_percent).text = "$percent%"

                }

                override fun onFail(data: String) {
                    // After a failure the sheet can be dismissed again, the label is forced to
                    // 100%, and the error text is stored under "diagnostics" next to the results
                    // gathered so far.
                    setCancelable(true)
                    isFinish = true
                    findViewById<TextView>(R.id.tv_percent).text = "100%"
                    jsonObject.put("diagnostics",data)

                    if(!isSend){
                        ReportNetLog.send(jsonObject.toString(), 1){
                            // Runs when ReportNetLog invokes the callback: the spinner stops and
                            // the confirm button becomes the way to close the sheet.
                            animScaleX.cancel()
                            findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.CB))
                            findViewById<TextView>(R.id.tv_confirm).setBackgroundResource(R.drawable.bg_radius25_cm)
                            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                                dismiss()
                            }
                            findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_net_done).visibility = View.VISIBLE
                        }
                        this@NetLogSheet.isSend = true
                    }
                }

                // Reports only the per-check results gathered in onSuccess; no "diagnostics" key
                // is added on this path.
                override fun onFinish(result: JSONObject) {
                    setCancelable(true)
                    isFinish = true
                    findViewById<TextView>(R.id.tv_percent).text = "100%"

                    if(!isSend){
                        // Reaches the same final UI state as the failure path, only with the steps
                        // in a different order.
                        ReportNetLog.send(jsonObject.toString(), 1){
                            findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_net_done).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.CB))
                            findViewById<TextView>(R.id.tv_confirm).setBackgroundResource(R.drawable.bg_radius25_cm)
                            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                                dismiss()
                            }
                            animScaleX.cancel()
                        }
                        this@NetLogSheet.isSend = true
                    }
                }
            })

    }

}
