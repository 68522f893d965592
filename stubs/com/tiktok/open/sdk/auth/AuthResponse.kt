// Stand-in for the TikTok OpenSDK auth module (com.tiktok.open.sdk.auth, not served here). Sign-in
// with TikTok cannot start in this build: authorize() opens nothing. A redirect to the app's
// redirect URI is read as the SDK reads it: its "code" is the auth code; without one, the caller
// takes it as a cancel.
package com.tiktok.open.sdk.auth

class AuthResponse(val authCode: String?)
