/*
 * Compose asks the Indication for an instance for each clickable element; every call here gets the
 * same stateless object, which passes drawing straight through.
 */
package com.global.live.compose

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/**
 * Indication that draws nothing over the content: clicks give no ripple or highlight.
 */
class EmptyIndication : Indication {

    private object EmptyIndicationInstance : IndicationInstance {
        override fun ContentDrawScope.drawIndication() {
            // Drawing the content is still needed here, or the element itself would vanish.
            drawContent()
        }
    }

    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance =
        EmptyIndicationInstance
}
