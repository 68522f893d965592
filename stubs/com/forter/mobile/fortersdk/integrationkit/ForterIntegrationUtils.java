// Stand-in for the Forter SDK (com.forter.mobile.fortersdk, anti-fraud; not served here). Nothing
// is sent anywhere: init, tracking and WebView injection do nothing; the device id is ANDROID_ID.
package com.forter.mobile.fortersdk.integrationkit;

import android.content.Context;
import android.provider.Settings;

public final class ForterIntegrationUtils {
    public static String getDeviceUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
