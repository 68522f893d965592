/*
 * Gives a game page calls to close its window and to open the wallet when the user is short of
 * funds, each run later on the UI handler. The activity and web view are held for each instance,
 * and the base API field is never used in these methods.
 */
package com.global.live.ui.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.global.base.utils.UiHandler;
import com.global.live.api.live.BaseApi;
import com.global.live.event.CloseWindowEvent;
import com.global.live.ui.me.OpenWalletUtils;

import org.greenrobot.eventbus.EventBus;

public class YomiBridge {
    private Activity context;
    private MlWebView webView;
    private BaseApi baseApi = new BaseApi();

    /**
     * The activity given here is the one the wallet opens from.
     */
    YomiBridge(Activity context, MlWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void closeGame() {
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
                // The window is closed by whoever listens for CloseWindowEvent.
                EventBus.getDefault().post(new CloseWindowEvent());
            }
        });
    }

    @JavascriptInterface
    public void insufficient() {
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
                // Opens the wallet with the "yomi" source and the "gameNotEnough" reason.
                OpenWalletUtils.openWallet(context,"yomi",0L,0L,"gameNotEnough");
            }
        });
    }

    @JavascriptInterface
    public void hideSplash() {
    }
}
