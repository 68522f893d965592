/*
 * Hands each intent this activity gets, both at creation and on reuse, to the TikTok handler that
 * SocialApi registered under "tiktok".
 */
package com.global.live.ui.auth

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.solvevio.auth.SocialApi
import com.solvevio.auth.tiktok.TikTok

class TikTokActivity:AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tikTok: TikTok = SocialApi.getInstance().getSocial("tiktok") as TikTok
        tikTok.onIntent(this, intent)
    }

    /**
     * setIntent is not called here, so getIntent() still returns the intent from onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        val tikTok: TikTok = SocialApi.getInstance().getSocial("tiktok") as TikTok
        tikTok.onIntent(this, intent)
    }
}
