/*
 * Shares web links through the platform's plain-text send intent, and routes a media list to the
 * per-type share methods of SocialShare. share looks only at the first item and dispatches on its
 * concrete type. Only the web route is overridden here, so text, image and video use the inherited
 * methods. shareWeb joins an optional quote and the URL into one text extra and opens a system
 * chooser.
 */
package com.solvevio.auth.other;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.solvevio.auth.OnShareListener;
import com.solvevio.auth.SocialException;
import com.solvevio.auth.SocialShare;
import com.solvevio.auth.core.R;
import com.solvevio.auth.share.IShareMedia;
import com.solvevio.auth.share.ShareImageMedia;
import com.solvevio.auth.share.ShareTextMedia;
import com.solvevio.auth.share.ShareVideoMedia;
import com.solvevio.auth.share.ShareWebMedia;

import java.util.List;

class DefaultShare extends SocialShare {

    @Override
    protected void share(String from, Activity activity, List<IShareMedia> mediaList, OnShareListener shareListener) {
        // Only the first item is used. An empty list makes get(0) throw, and a type matching none
        // of the four branches returns without any listener callback.
        IShareMedia shareMedia = mediaList.get(0);
        if (shareMedia instanceof ShareImageMedia) {
            shareImage(from, activity, (ShareImageMedia) shareMedia, shareListener);
        } else if (shareMedia instanceof ShareVideoMedia) {
            shareVideo(from, activity, (ShareVideoMedia) shareMedia, shareListener);
        } else if (shareMedia instanceof ShareTextMedia) {
            shareText(from, activity, (ShareTextMedia) shareMedia, shareListener);
        } else if (shareMedia instanceof ShareWebMedia) {
            shareWeb(from, activity, (ShareWebMedia) shareMedia, shareListener);
        }
    }

    @Override
    protected void shareWeb(String from, Activity activity, ShareWebMedia shareMedia, OnShareListener shareListener) {
        // The base class step runs before the intent is built. Any exception after it is reported
        // through onShareError instead of being thrown to the caller.
        super.shareWeb(from, activity, shareMedia, shareListener);
        try {
            StringBuilder builder = new StringBuilder();
            // The quote is prefixed only when non-empty, so quote "Look" with URL "u" gives "Look:
            // u", while an empty quote gives just "u".
            if (!TextUtils.isEmpty(shareMedia.getQuote())) {
                builder.append(shareMedia.getQuote()).append(": ");
            }
            builder.append(shareMedia.getUrl());

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

            String pn = getSocialPackageName();
            // A package is set only when a name is returned. With the null from
            // getSocialPackageName, every app accepting text/plain is offered.
            if (!TextUtils.isEmpty(pn)) {
                intent.setPackage(pn);
            }

            // The chooser is titled from the share_to string resource, and the user picks a target
            // each time.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (Exception ex) {
            shareListener.onShareError(from, new SocialException(ex));
        }
    }

    @Override
    protected String getSocialPackageName() {
        // 如果不设置包名会弹出系统选择器，由用户选择分享到哪里
        // 仅在需要明确指定分享渠道时才需要针对每个渠道填入相应包名
        return null;
    }
}
