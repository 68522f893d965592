package com.solvevio.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * One third-party platform that can sign the user in.
 */
public abstract class Social {

    public abstract void authorize(Activity activity, OnAuthListener authListener);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean isInstalled(Context context);

    public abstract boolean canShare(Context context);

    public abstract void initialize(Application application);

    /**
     * Ends the platform's own session. Platforms that keep none have nothing to do.
     */
    public void logout() {
    }
}
