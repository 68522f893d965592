/*
 * Graphics-layer block whose rotation depends on the layout direction reported by RtlUtils.
 */
package com.global.live.ui.user.compose

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.global.live.utils.RtlUtils

// Mirrors the layer horizontally in right-to-left layouts
internal object PrecentLayoutRtlRotation : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // The when assigns in both cases, so a false check resets rotationY to 0.
        graphicsLayer.rotationY = when (RtlUtils.isRtl()) {
            true -> 180f
            false -> 0f
        }
    }
}
