/*
 * Draws a box with rounded corners and places the caller's content inside it, aligned to the top
 * start. The box's fill color depends on whether it is selected.
 */
package com.global.live.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SelectBox(
    isSelect: Boolean = false,
    cornerSize: Dp = 0.dp,
    selectColor: Color,
    unselectColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Both branches build the same Box with the same shape and alignment, and only the background
    // color differs. A change to one branch must be copied to the other.
    if (isSelect) {
        Box(
            modifier = modifier.background(
                selectColor,
                RoundedCornerShape(cornerSize)
            ), contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    } else {
        Box(
            modifier = modifier.background(
                unselectColor,
                RoundedCornerShape(cornerSize)
            ), contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }

}
