/*
 * Shows one clickable menu row that fills the width and has a fixed height. It has a single-line
 * label on the left and a right-arrow icon on the right.
 */
package com.global.live.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.live.app.R

/**
 * Both parameters have defaults, so the row can be shown with no arguments. With a null onClick,
 * the row still reacts to taps but does nothing.
 */
@Composable
fun MenuLayout(text: String = "text", onClick: (() -> Unit)? = null) {
    Row(
        modifier =
        Modifier
            .clickable {
                onClick?.invoke()
            }
            .fillMaxWidth()
            .height(50.dp)
            .background(Color.White)
            .padding(start = 10.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the arrow does not use. Long text is cut to one
        // line with an ellipsis, and the arrow stays visible.
        Text(
            modifier = Modifier.weight(1f),
            text = text,
            color = colorResource(R.color.CT_1),
            fontSize = 16.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            fontWeight = FontWeight.Medium
        )
        Image(
            painter = painterResource(R.drawable.ic_right_arrow),
            contentDescription = ""
        )
    }
}
