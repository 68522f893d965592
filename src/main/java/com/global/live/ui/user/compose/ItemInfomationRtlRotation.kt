/*
 * Gives Compose a graphics-layer block that flips items about the Y axis.
 */
package com.global.live.ui.user.compose

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.global.base.HiyaBase

// Mirrors the layer horizontally in right-to-left layouts
internal object ItemInfomationRtlRotation : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // When HiyaBase.isRtl_2 is false, rotationY is left as it was.
        if (HiyaBase.isRtl_2())
            graphicsLayer.rotationY = 180f
    }
}
