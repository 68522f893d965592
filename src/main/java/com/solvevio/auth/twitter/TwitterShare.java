/*
 * Shares text, images, video and links through Twitter Kit's TweetComposer. share takes only the
 * first media item, routes it by its concrete type, and reports any other type as an error to the
 * listener. Each per-type method first runs the base SocialShare step, then builds a composer for
 * the activity and shows it. Any exception, including a malformed link, goes to onShareError
 * rather than to the caller. Image and video sharing also need WRITE_EXTERNAL_STORAGE to be
 * granted already; the permission is never requested here.
 */
package com.solvevio.auth.twitter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.solvevio.auth.OnShareListener;
import com.solvevio.auth.SocialException;
import com.solvevio.auth.SocialShare;
import com.solvevio.auth.share.IShareMedia;
import com.solvevio.auth.share.ShareImageMedia;
import com.solvevio.auth.share.ShareTextMedia;
import com.solvevio.auth.share.ShareVideoMedia;
import com.solvevio.auth.share.ShareWebMedia;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;
import java.util.List;

class TwitterShare extends SocialShare {

    @Override
    protected void share(String from, Activity activity, List<IShareMedia> mediaList, OnShareListener shareListener) {
        // An empty list makes get(0) throw before any branch runs. Items after the first are
        // ignored.
        IShareMedia shareMedia = mediaList.get(0);
        if (shareMedia instanceof ShareImageMedia) {
            shareImage(from, activity, (ShareImageMedia) shareMedia, shareListener);
        } else if (shareMedia instanceof ShareVideoMedia) {
            shareVideo(from, activity, (ShareVideoMedia) shareMedia, shareListener);
        } else if (shareMedia instanceof ShareTextMedia) {
            shareText(from, activity, (ShareTextMedia) shareMedia, shareListener);
        } else if (shareMedia instanceof ShareWebMedia) {
            shareWeb(from, activity, (ShareWebMedia) shareMedia, shareListener);
        } else {
            // The message is built from the from argument, so from "twitter" gives "twitter does
            // not support media type".
            shareListener.onShareError(from, new SocialException(from + " does not support media type"));
        }
    }

    @Override
    protected void shareText(String from, Activity activity, ShareTextMedia shareMedia, OnShareListener shareListener) {
        super.shareText(from, activity, shareMedia, shareListener);
        try {
            // Only the tweet text is filled in, and the composer is shown at once.
            final TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(shareMedia.getText());
            builder.show();
        } catch (Exception ex) {
            shareListener.onShareError(from, new SocialException(ex));
        }
    }

    @Override
    protected void shareImage(String from, Activity activity, ShareImageMedia shareMedia, OnShareListener shareListener) {
        super.shareImage(from, activity, shareMedia, shareListener);
        try {
            // This only reads the current grant. When it is denied, the error is reported and the
            // method returns before any composer is created.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shareListener.onShareError(from, new SocialException("Please check the Manifest.permission.WRITE_EXTERNAL_STORAGE permission"));
                return;
            }
            final TweetComposer.Builder builder = new TweetComposer.Builder(activity).image(shareMedia.getImageUri());
            builder.show();
        } catch (Exception ex) {
            shareListener.onShareError(from, new SocialException(ex));
        }
    }

    @Override
    protected void shareVideo(String from, Activity activity, ShareVideoMedia shareMedia, OnShareListener shareListener) {
        super.shareVideo(from, activity, shareMedia, shareListener);
        try {
            // This is the same permission gate as in shareImage, with the same early return.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shareListener.onShareError(from, new SocialException("Please check the Manifest.permission.WRITE_EXTERNAL_STORAGE permission"));
                return;
            }
            Uri uri = shareMedia.getVideoUri();
            final TweetComposer.Builder builder = new TweetComposer.Builder(activity).image(uri);
            builder.show();
        } catch (Exception ex) {
            shareListener.onShareError(from, new SocialException(ex));
        }
    }

    @Override
    protected void shareWeb(String from, Activity activity, ShareWebMedia shareMedia, OnShareListener shareListener) {
        super.shareWeb(from, activity, shareMedia, shareListener);
        try {
            // new URL throws MalformedURLException for a string without a known protocol, such as
            // "example.com". The catch below turns that into onShareError.
            final TweetComposer.Builder builder = new TweetComposer.Builder(activity).url(new URL(shareMedia.getUrl()));
            builder.show();
        } catch (Exception ex) {
            shareListener.onShareError(from, new SocialException(ex));
        }
    }

    @Override
    protected String getSocialPackageName() {
        // Returns the Twitter app's package name. No method in this class reads it.
        return "com.twitter.android";
    }
}
