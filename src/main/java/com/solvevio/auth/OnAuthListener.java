package com.solvevio.auth;

import org.json.JSONObject;

/**
 * Result of a third-party sign-in. json carries what the server needs to sign the user in
 * (auth_token, opentype ...).
 */
public interface OnAuthListener {
    void onSuccess(String platform, JSONObject json);

    void onError(String platform, SocialException exception);

    void onCancel(String platform);
}
