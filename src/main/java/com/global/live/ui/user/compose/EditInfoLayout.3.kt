package com.global.live.ui.user.compose

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galbelor.tieba.ServerConstants
import com.global.base.json.account.ProfileGiftJson
import com.global.live.app.R
import com.global.live.ui.user.viewmodel.EditInfoViewModel
import com.skydoves.landscapist.coil.CoilImage

// A gift tile that shows its selection state, a rotating highlight and an icon.
@Composable
fun ItemGift(viewModel: EditInfoViewModel, data: ProfileGiftJson, modifier: Modifier) {
    // Remembered without a key, so later changes to data.status don't reach this tile; only
    // giftItemClick can update it.
    val status = remember {
        mutableStateOf(data.status)
    }
    Box(
        modifier = modifier
            .size(54.dp, 55.dp)
            .clickable {
                // The state holder itself is passed so the handler can set a new status and redraw
                // this tile. Clicks do nothing while giftItemClick is null.
                viewModel.giftItemClick?.invoke(data, status)
            }
    ) {
        Box(
            modifier = Modifier
                .size(50.dp)
                .background(
                    color = if (status.value == 1) colorResource(R.color.CC_52) else colorResource(
                        R.color.CC_55
                    ),
                    shape = RoundedCornerShape(size = 25.dp)
                )
        ) {
            if (status.value == 2) {
                val transition = rememberInfiniteTransition()
                // One full turn every 8000 ms with linear easing, so the wrap from 360 to 0 shows
                // no pause.
                val rotation by transition.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(8000, easing = LinearEasing),
                    )
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_light_2),
                    contentDescription = "",
                    modifier = Modifier
                        .size(50.dp)
                        .graphicsLayer {
                            // Reading rotation inside graphicsLayer redraws only this layer each
                            // frame instead of recomposing.
                            rotationZ = rotation
                        }
                )
            }

            // Drawn after the light so the icon sits on top of it.
            CoilImage(
                imageModel = ServerConstants.getSuccessUrl(data.icon),
                modifier = Modifier.size(50.dp),
                contentScale = ContentScale.Crop
            )

        }
        // Placed in the outer 54x55 box, so the mark overlaps the circle's lower-right edge.
        if (status.value == 3) {
            Image(
                painter = painterResource(id = R.drawable.ic_profile_gift_select),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.BottomEnd)
            )
        }
    }
}
