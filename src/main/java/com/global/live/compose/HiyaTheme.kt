/*
 * Wraps activity screens in shared Compose setup: ActivityTheme provides the activity through a
 * composition local, swaps click indication for EmptyIndication, supplies window insets and pads
 * content below the status bar on white. The column and title variants build on it, laying content
 * out in a full-size white top-start Column.
 */
package com.global.live.compose

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.statusBarsPadding

/**
 * Reading this outside a provider throws, since the default factory calls error.
 */
val LocalActivity = staticCompositionLocalOf<AppCompatActivity> { error("activity is null") }

@Composable
fun ActivityTheme(activity: AppCompatActivity, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalActivity provides activity,
        LocalIndication provides EmptyIndication()
    ) {
        ProvideWindowInsets {
            // statusBarsPadding reads insets supplied by ProvideWindowInsets, so this Box must
            // stay inside it.
            Box(Modifier.background(Color.White).statusBarsPadding()) {
                content()
            }
        }
    }
}


@Composable
fun ActivityColumnTheme(
    activity: AppCompatActivity,
    content: @Composable () -> Unit,
) {
    ActivityTheme(activity = activity) {
        Column(
            Modifier
                .background(Color.White)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    }
}

@Composable
fun ActivityTitleTheme(
    activity: AppCompatActivity,
    title: String = "",
    content: @Composable() () -> Unit,
) {
    ActivityTheme(activity = activity) {
        Column(
            Modifier
                .background(Color.White)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title comes first in the Column, so it sits above content; with the default
            // title CommonTitle still receives an empty string.
            CommonTitle(title)
            content()
        }
    }
}
