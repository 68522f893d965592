package com.global.live.delegate

import android.app.Application
import com.solvevio.auth.SocialApi
import com.solvevio.auth.signin.NoAccountSocial
import com.solvevio.auth.tiktok.TikTok

/**
 * Registers the third-party sign-in platforms of this build with SocialApi: TikTok, and Google and
 * Facebook, whose SDKs are not part of the build (their stand-ins answer a sign-in with a cancel).
 */
object SocialDelegate {

    /**
     * The Hiya app, the only app type this build knows; its platforms use their default settings.
     */
    const val TYPE_HIYA = 1

    /**
     * @param initialize whether to set up each platform's SDK right away
     */
    fun init(application: Application?, initialize: Boolean, @Suppress("UNUSED_PARAMETER") type: Int) {
        SocialApi.getInstance().register("tiktok", TikTok())
        SocialApi.getInstance().register("google", NoAccountSocial("google"))
        SocialApi.getInstance().register("facebook", NoAccountSocial("facebook"))
        if (initialize && application != null) {
            for (social in SocialApi.getInstance().socials) {
                social.initialize(application)
            }
        }
    }
}
