/*
 * Gives page JavaScript two calls, closing the game window and opening the wallet, with each
 * action run later on the UI handler. The constructor stores the newest instance in a static
 * field.
 */
package com.global.live.ui.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.global.base.utils.UiHandler;
import com.global.live.event.CloseWindowEvent;
import com.global.live.ui.me.OpenWalletUtils;
import com.global.live.utils.AnalyticManager;

import org.greenrobot.eventbus.EventBus;

public class JS {
    /**
     * Holds whichever instance was constructed last, because each constructor overwrites it; it
     * stays null until the first construction.
     */
    public static JS shared;

    public JS() {
        JS.shared = this;
    }

    @JavascriptInterface
    public void closeGame() {
        // Bridge methods are called off the UI thread, so the event is posted through the UI
        // handler with zero delay rather than sent directly.
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CloseWindowEvent());
            }
        });
    }

    @JavascriptInterface
    public void pay() {
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
               // The activity comes from the static analytics field, not from a field of this
               // class.
               OpenWalletUtils.openWallet(AnalyticManager.activity,"lingxian",0L,0L,"gameNotEnough");
            }
        });
    }
}
