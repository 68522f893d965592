// Stand-in for the Forter SDK (com.forter.mobile.fortersdk, anti-fraud; not served here). Nothing
// is sent anywhere: init, tracking and WebView injection do nothing; the device id is ANDROID_ID.
package com.forter.mobile.fortersdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.forter.mobile.fortersdk.interfaces.IForterSDK;
import com.forter.mobile.fortersdk.models.TrackType;

public final class ForterSDK implements IForterSDK {
    private static final ForterSDK INSTANCE = new ForterSDK();

    public static IForterSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application, String siteId, String deviceUid) {
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // Each callback body is empty, so an Application that registers these gets no activity
        // events recorded. In the real Forter SDK, these callbacks feed the SDK's own activity
        // tracking.
        return new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        };
    }

    @Override
    public void trackAction(TrackType type) {
    }
}
