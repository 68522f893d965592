package com.global.live.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import com.global.live.app.R

/**
 * Background of the game room: the game artwork filling the screen below the status bar
 * (extraHeight px, kept dark), or the whole screen when fullScreen is true.
 */
@Composable
fun GameBgLayout(extraHeight: Int, fullScreen: Boolean) {
    val top = if (fullScreen) 0 else extraHeight
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF120A33))) {
        Image(
            painter = painterResource(R.drawable.ic_habi_game_game_bg),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .padding(top = with(LocalDensity.current) { top.toDp() })
        )
    }
}
