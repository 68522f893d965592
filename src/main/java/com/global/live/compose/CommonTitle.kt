/*
 * Draws a 44dp white title bar with a back arrow at the start, a one-line centred bold title and
 * an optional icon at the end. The arrow runs leftClick, or asks the host Activity to go back when
 * no callback is given.
 */
package com.global.live.compose

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.base.utils.Language2Util
import com.global.live.room.R

@Composable
fun CommonTitle(
    title: String = "Title",
    resId: Int = 0,
    leftClick: (() -> Unit)? = null,
    rightClick: (() -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(44.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Read during composition so the click lambda can check whether the host is an Activity.
        // If it is not and leftClick is null, tapping the arrow does nothing.
        val context = LocalContext.current
        Image(
            painter = painterResource(id = R.drawable.ic_arrow_left),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clickable {
                    if (leftClick != null) {
                        leftClick.invoke()
                    } else if (context is Activity) {
                        context.onBackPressed()
                    }
                }
                .paddingHorizontal(16.dp)
                .rotate(if (Language2Util.isRtl()) 180f else 0f)
        )

        Text(
            text = title,
            maxLines = 1,
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .paddingHorizontal(50.dp),
            color = colorResource(id = R.color.CT_1),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )

        // A resId of 0 means no end icon is drawn and rightClick is never used. If resId is set
        // and rightClick is null, the icon still takes taps but does nothing.
        if (resId != 0) {
            Image(
                painter = painterResource(id = resId),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clickable {
                        rightClick?.invoke()
                    }
                    .paddingHorizontal(16.dp)
            )
        }
    }
}
