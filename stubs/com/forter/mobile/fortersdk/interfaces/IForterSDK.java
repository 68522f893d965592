// Stand-in for the Forter SDK (com.forter.mobile.fortersdk, anti-fraud; not served here). Nothing
// is sent anywhere: init, tracking and WebView injection do nothing; the device id is ANDROID_ID.
package com.forter.mobile.fortersdk.interfaces;

import android.app.Application;

import com.forter.mobile.fortersdk.models.TrackType;

public interface IForterSDK {
    void init(Application application, String siteId, String deviceUid);

    Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks();

    void trackAction(TrackType type);
}
