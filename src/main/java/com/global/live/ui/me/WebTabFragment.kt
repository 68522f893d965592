/*
 * Loads the web page configured for the tab with id 4. On a charge success event it tells that
 * page to refresh the wallet by running a JavaScript call.
 */
package com.global.live.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.global.base.ext.isNNNEmpty
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.ui.live.event.ChargeSuccessEvent
import com.global.live.ui.webview.MlWebView
import com.global.live.utils.LiveConfig
import com.google.gson.Gson

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebTabFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tab_list = LiveConfig.getLiveConfig().index_tab_config?.tab_list
        var url: String? = null
        // There is no break, so if several tabs have id 4 the last one's url wins; with no match
        // url stays null and nothing loads.
        tab_list?.forEach {
            if (it.id == 4){
                url = it.tab_url
            }
        }
        if (url.isNNNEmpty()){
            val webView = requireView().findViewById<MlWebView>(R.id.web_view)
            webView.loadUrl(url!!)
        }
    }



    companion object{
        fun newInstance():WebTabFragment{
            return WebTabFragment()
        }
    }

    /**
     * Runs on the main thread, and posting to the web view defers the call until its message queue
     * runs. The page receives walletUpdate with a JSON object holding the current account id under
     * userId. requireView throws if the fragment's view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chargeSuccess(event: ChargeSuccessEvent?) {
        requireView().findViewById<MlWebView>(R.id.web_view).post {
            val userId1: MutableMap<String, Any> = HashMap()
            userId1["userId"] = AccountManager.getInstance().id
            val walletUpdateJson = "walletUpdate(${Gson().toJson(userId1)})"
            requireView().findViewById<MlWebView>(R.id.web_view).loadUrl("javascript:$walletUpdateJson")
        }
    }
}
