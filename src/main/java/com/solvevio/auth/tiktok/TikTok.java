/*
 * Logs in with TikTok through the TikTok Open SDK, using an authorization code with PKCE.
 * authorize records the listener, creates a fresh code verifier and asks the TikTok app to
 * authorize the basic user-info scope. The result comes back later as an intent, which the host
 * activity must pass to onIntent. onIntent reads the response for the same redirect URI, reports
 * cancel or success to the stored listener, and then finishes the activity. Sharing is not
 * offered, and the remaining lifecycle hooks do nothing.
 */
package com.solvevio.auth.tiktok;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solvevio.auth.OnAuthListener;
import com.solvevio.auth.Social;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;
import com.tiktok.open.sdk.auth.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TikTok extends Social {
    public String redirectUri = "hiyalogin://login";
    /**
     * Sent unchanged as the client key of every AuthRequest.
     */
    public String clientKey = "YOUR_TIKTOK_CLIENT_KEY";

    public TikTok() {
    }

    public TikTok(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    /**
     * Set by authorize and read by onIntent. A second authorize call replaces both this and
     * codeVerifier.
     */
    private OnAuthListener authListener;
    private String codeVerifier;

    @Override
    public void authorize(Activity activity, OnAuthListener authListener) {
        this.authListener = authListener;
        final AuthApi api = new AuthApi(activity);
        // A new verifier is made for each attempt and kept in the field, so onIntent can return
        // the same value alongside the auth code.
        codeVerifier = PKCEUtil.generateCodeVerifier();
        final AuthRequest req =
                new AuthRequest(
                        clientKey,
                        // 申请的访问权限
                        "user.info.basic",
                        // 重定向url
                        redirectUri,
                        // PKCE 安全验证码
                        codeVerifier,
                        null,
                        null
                );
        api.authorize(req, AuthApi.AuthMethod.TikTokApp);
    }

    public void onIntent(Activity activity, Intent intent) {
        // Without a prior authorize there is no listener, so the intent is ignored and the
        // activity is not finished.
        if (authListener != null) {
            final AuthApi api = new AuthApi(activity);
            // This reads the same redirectUri field that was sent in the request, so a value given
            // to the constructor applies to both ends.
            final AuthResponse resp = api.getAuthResponseFromIntent(intent, redirectUri);
            // An empty or missing auth code is reported as a cancel.
            if (TextUtils.isEmpty(resp.getAuthCode())) {
                authListener.onCancel("tiktok");
                activity.finish();
            }else {
                JSONObject object = new JSONObject();
                try {
                    object.put("auth_token", resp.getAuthCode());
                    object.put("opentype", 22);
                    // The verifier travels with the code because, under PKCE, the code can only be
                    // redeemed together with the verifier that produced the request.
                    object.put("code_verifier", codeVerifier);
                } catch (JSONException ignore) { }
                authListener.onSuccess("tiktok", object);
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isInstalled(Context context) {
        // Always reports installed, without checking the device.
        return true;
    }

    @Override
    public boolean canShare(Context context) {
        return false;
    }

    @Override
    public void initialize(Application application) {

    }
}
