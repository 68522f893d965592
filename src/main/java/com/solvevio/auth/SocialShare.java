package com.solvevio.auth;

import android.app.Activity;

import com.solvevio.auth.share.IShareMedia;
import com.solvevio.auth.share.ShareImageMedia;
import com.solvevio.auth.share.ShareTextMedia;
import com.solvevio.auth.share.ShareVideoMedia;
import com.solvevio.auth.share.ShareWebMedia;

import java.util.List;

/**
 * Shares media to one platform. share() picks the method for the media type; the per-type methods
 * here are the common part subclasses call first, and do nothing themselves.
 */
public abstract class SocialShare {

    protected abstract void share(String from, Activity activity, List<IShareMedia> mediaList, OnShareListener shareListener);

    protected void shareText(String from, Activity activity, ShareTextMedia shareMedia, OnShareListener shareListener) {
    }

    protected void shareImage(String from, Activity activity, ShareImageMedia shareMedia, OnShareListener shareListener) {
    }

    protected void shareVideo(String from, Activity activity, ShareVideoMedia shareMedia, OnShareListener shareListener) {
    }

    protected void shareWeb(String from, Activity activity, ShareWebMedia shareMedia, OnShareListener shareListener) {
    }

    /**
     * Package of the platform's app, or null to let the user choose.
     */
    protected abstract String getSocialPackageName();
}
