// Stand-in for the Forter SDK (com.forter.mobile.fortersdk, anti-fraud; not served here). Nothing
// is sent anywhere: init, tracking and WebView injection do nothing; the device id is ANDROID_ID.
package com.forter.mobile.fortersdk.integrationkit;

import android.webkit.WebView;

public final class WebViewIntegration {
    public static void inject(WebView webView) {
    }
}
