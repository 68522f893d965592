/*
 * Placement block for a flow layout: it walks rows of already-measured placeables and writes the
 * current row and its height into shared Ref holders. The vertical offset of each item comes from
 * getItemTop, given gravity, the row height, the row's top and the item's height.
 */
package com.global.live.ui.user.compose

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Ref

// Places each line's items from the start edge, then moves down by the line height plus spacing
internal class StaggeredFlowMeasure(
        private val allPlaceables: List<List<Placeable>>,
        private val lineViews: Ref.ObjectRef<List<Placeable>>,
        private val lineHeight: Ref.IntRef,
        private val mLineHeight: List<Int>,
        private val gravity: Int,
        private val measureScope: MeasureScope,
        private val itemSpacing: Dp,
        private val lineSpacing: Dp
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(layout: Placeable.PlacementScope) {
        layout.run {
            var mTop = 0
            allPlaceables.forEachIndexed { lineIndex, currentLine ->
                lineViews.element = currentLine
                // mLineHeight needs an entry for every row in allPlaceables.
                lineHeight.element = mLineHeight[lineIndex]
                var mLeft = 0
                lineViews.element.forEach { itemView ->
                    val width = itemView.width
                    val height = itemView.height
                    val top = getItemTop(gravity, lineHeight.element, mTop, height)
                    // placeRelative mirrors x in right-to-left layouts.
                    itemView.placeRelative(mLeft, top)
                    // With 8dp spacing at density 2 (16px), items 100 and 60 wide sit at x 0 and
                    // 116. The conversion to px is truncated.
                    mLeft += (width + measureScope.run {
                        itemSpacing.toPx().toInt()
                    })
                }
                // Spacing is added after the last row too, but it does not affect placement.
                mTop += (lineHeight.element + measureScope.run {
                    lineSpacing.toPx().toInt()
                })
            }
        }
    }
}
