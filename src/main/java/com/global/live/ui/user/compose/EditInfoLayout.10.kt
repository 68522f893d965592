package com.global.live.ui.user.compose

import android.view.Gravity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

/**
 * Places the measured items in lines that wrap at the maximum width and
 * positions each item vertically inside its line according to [gravity].
 */
@Composable
fun StaggeredFlow(
    modifier: Modifier = Modifier,
    itemSpacing: Dp = 0.dp,
    lineSpacing: Dp = 0.dp,
    gravity: Int = Gravity.START,
    content: @Composable () -> Unit
) {
    Layout(content = content, modifier = modifier, measurePolicy = object : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>,
            constraints: Constraints
        ): MeasureResult {
            var totalHeight = 0
            var remainingWidth = 0
            var lineHeight = 0
            var currentLine = mutableListOf<Placeable>()
            val lines = mutableListOf<List<Placeable>>()
            val lineHeights = mutableListOf<Int>()
            // Each child is measured once with the parent's constraints. An empty list gives no
            // lines and a height of 0.
            measurables.forEachIndexed { index, measurable ->
                val placeable = measurable.measure(constraints)
                val width = placeable.width
                val height = placeable.height
                if(remainingWidth + width > constraints.maxWidth){//超出换行
                    lineHeights.add(lineHeight)
                    lines.add(currentLine)
                    currentLine = mutableListOf()
                    currentLine.add(placeable)
                    // Line spacing is added only when a new line starts, so it falls between lines
                    // and never after the last. Lines of 40 and 30 px with 8 px spacing give 78.
                    totalHeight += lineHeight
                    remainingWidth = width
                    totalHeight += lineSpacing.toPx().toInt()
                    lineHeight = height
                }else{//不换行
                    remainingWidth +=  width + (if(index == 0) 0 else itemSpacing.toPx().toInt())
                    lineHeight = max(lineHeight, height)
                    currentLine.add(placeable)
                }
                // The last item closes its line whether or not it wrapped; otherwise the final
                // line would be neither counted nor placed.
                if (index == measurables.size - 1) {
                    lineHeights.add(lineHeight)
                    lines.add(currentLine)
                    totalHeight += lineHeight
                }
            }

            // The layout always takes the full maximum width, whatever the content needs.
            return layout(constraints.maxWidth, totalHeight) {
                var top = 0
                val verticalSpacing = lineSpacing.toPx().toInt()
                val horizontalSpacing = itemSpacing.toPx().toInt()
                lines.forEachIndexed { index, line ->
                    val lineHeight = lineHeights[index]
                    var left = 0
                    line.forEachIndexed { index, p ->
                        val childHeight = p.height
                        val childTop = getItemTop(gravity, lineHeight, top, childHeight)
                        // Later items in a line draw above earlier ones.
                        p.place(left, childTop, zIndex = index.toFloat())
                        left += p.width + if (index == 0) 0 else horizontalSpacing
                    }

                    top += lineHeight + verticalSpacing
                }
            }
        }
    })
}

/**
 * Gravity is matched by exact value, so only CENTER and BOTTOM move a child. Any other value,
 * including combined flags, keeps it at the line top.
 */
private fun getItemTop(
    gravity: Int,
    lineHeight: Int,
    top: Int,
    childHeight: Int,
): Int {
    var childTop = top
    when (gravity) {
        Gravity.CENTER -> {
            // Integer division rounds down: a 25 px child in a 30 px line sits 2 px lower.
            childTop += (lineHeight - childHeight) / 2
        }

        Gravity.BOTTOM -> {
            childTop += lineHeight - childHeight
        }
    }
    return childTop
}
