package com.global.live.ui.user.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.base.json.live.ImpressionJson
import com.global.live.compose.paddingBottom
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel

// Tag chip that forwards clicks to the view model's tag click handler.
@Composable
fun ItemForTag(data: ImpressionJson, color: Int, bgColor: Int, viewModel: EditInfoViewModel) {
    // A null words shows an empty chip instead of failing, and clicks do nothing while tageClick
    // is null. Both color ints are read as packed ARGB, so a value without its alpha byte set
    // renders fully transparent.
    Text(
        data.words ?: "",
        modifier = Modifier
            .background(
                Color(bgColor),
                shape = RoundedCornerShape(12.dp)
            )
            .paddingStart(8.dp)
            .paddingTop(4.dp)
            .paddingEnd(8.dp)
            .paddingBottom(4.dp)
            .clickable(onClick = {
                viewModel.tageClick?.invoke()
            }),
        fontSize = 12.sp,
        color = Color(color)
    )
}
