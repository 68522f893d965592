package com.global.live.ui.user.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.global.base.json.img.URLStruct
import com.global.live.app.R
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingHorizontal
import com.global.live.compose.paddingStart
import com.global.live.utils.RtlUtils
import com.global.live.widget.user.AvatarView

// A tappable row with a left label, an optional right avatar or text, and an arrow.
@Composable
fun ItemInfomation(
    @StringRes id: Int,
    colorId: Int? = null,
    rightStr: String? = null,
    rightAvt: URLStruct? = null,
    avatarRule: Boolean? = false,
    leftClick: (() -> Unit)? = null,
    click: (() -> Unit)? = null
) {
    // Read in composition so the AvatarView below is built with this screen's context.
    val context = LocalContext.current

    // The left Row below has its own clickable, so taps on the label area go to leftClick and
    // never reach click, even when leftClick is null.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable {
                click?.invoke()
            }
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clickable {
                    leftClick?.invoke()
                }, verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = id),
                color = colorResource(id = R.color.CT_3),
                fontSize = 15.sp,
                modifier = Modifier.paddingStart(16.dp)
            )
            // Only true shows the rules text and help icon; null and false both hide them.
            if (avatarRule == true) {
                Text(
                    text = stringResource(id = R.string.Hiya_firstrecharge_rules),
                    modifier = Modifier.paddingStart(8.dp),
                    color = colorResource(R.color.CM),
                    fontSize = 14.sp
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_avatar_help),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                        .paddingStart(4.dp)
                        .graphicsLayer {
                            // Mirrors the help icon horizontally in right-to-left layouts.
                            if (RtlUtils.isRtl()) {
                                scaleX = -1f
                            } else {
                                scaleX = 1f
                            }
                        }
                )
            }
        }
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .paddingEnd(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An avatar takes precedence, so rightStr and colorId are ignored whenever rightAvt is
            // set.
            if (rightAvt != null) {
                // The factory creates the AvatarView once; update reapplies rightAvt on
                // recomposition.
                AndroidView(
                    factory = {
                        AvatarView(context)
                    },
                    modifier = Modifier
                        .paddingHorizontal(2.dp)
                        .size(40.dp),
                    update = {
                        it.setAvatar(rightAvt)
                    })
            } else {
                // A null rightStr shows empty text and a null colorId falls back to black; width
                // is capped at 200dp.
                Text(
                    modifier = Modifier.widthIn(max = 200.dp, min = 0.dp), text = rightStr ?: "",
                    color = colorResource(id = colorId ?: R.color.black),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Turned 180 degrees in right-to-left layouts so the arrow points toward the end edge.
            Image(
                painter = painterResource(R.drawable.ic_right_arrow),
                contentDescription = "",
                modifier = Modifier
                    .size(16.dp)
                    .rotate(
                        if (RtlUtils.isRtl()) 180f else 0f
                    )
            )
        }
    }

}
