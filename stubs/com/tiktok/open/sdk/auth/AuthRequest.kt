// Stand-in for the TikTok OpenSDK auth module (com.tiktok.open.sdk.auth, not served here). Sign-in
// with TikTok cannot happen in this build: authorize() opens nothing, and a response carries no
// auth code, which the caller treats as a cancel.
package com.tiktok.open.sdk.auth

class AuthRequest(
    clientKey: String,
    scope: String,
    redirectUri: String,
    codeVerifier: String,
    state: String?,
    language: String?
)
