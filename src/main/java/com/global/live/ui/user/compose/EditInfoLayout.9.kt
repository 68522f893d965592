package com.global.live.ui.user.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.live.app.R
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel
import com.global.live.utils.RtlUtils

// Tappable gradient row showing the topic name; a tap runs the view model's dynamic-dev click handler.
@Composable
fun DynaDevLayout(viewModel: EditInfoViewModel) {
    // Padding comes before background and clickable, so the gradient and the touch area both sit
    // inside the margins. A 90dp radius exceeds half the 44dp height, so both ends are fully
    // rounded.
    Row(
        modifier = Modifier
            .paddingStart(16.dp)
            .paddingEnd(16.dp)
            .paddingTop(24.dp)
            .height(44.dp)
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        colorResource(id = R.color.CC_51),
                        colorResource(id = R.color.CC_50),
                        colorResource(id = R.color.CC_49),
                    )
                ),
                shape = RoundedCornerShape(90.dp)
            )
            .clickable {
                // If no handler is set, a tap does nothing.
                viewModel.dynamicDevClick?.invoke()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_dyn_dev),
            contentDescription = "",
            modifier = Modifier
                .paddingStart(10.dp)
                .size(24.dp)
        )
        // weight(1f) takes all leftover width, which pushes the arrow to the end. A null topic
        // formats the string with an empty name instead of failing.
        Text(
            text = stringResource(id = R.string.Intro_yourSelf, viewModel.topic?.name ?: ""),
            modifier = Modifier
                .paddingStart(8.dp)
                .weight(1f),
            color = colorResource(id = R.color.live_white),
            fontSize = 14.sp,
        )
        // The arrow drawable is turned 180 degrees under right-to-left layout so it still points
        // toward the row's trailing end.
        Image(
            painter = painterResource(id = R.drawable.ic_next),
            contentDescription = "",
            modifier = Modifier
                .paddingEnd(8.dp)
                .size(16.dp)
                .rotate(if (RtlUtils.isRtl()) 180f else 0f),
            alignment = Alignment.CenterEnd
        )
    }
}
