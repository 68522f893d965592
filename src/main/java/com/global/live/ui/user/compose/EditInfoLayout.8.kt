package com.global.live.ui.user.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.live.app.R
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel

/**
 * The voice row for the profile editor. It shows a recorded voice with its duration, or a prompt
 * to record one.
 */
@Composable
fun ItemVoice(
    modifier: Modifier,
    viewModel: EditInfoViewModel
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // Section label, aligned with the pill's 16dp start inset below.
    Text(
        text = stringResource(R.string.My_voice),
        modifier = Modifier.paddingStart(16.dp),
        color = colorResource(R.color.CT_3),
        fontSize = 15.sp
    )
    // Padding comes before background and clickable, so the gradient pill and its touch area are
    // inset 16dp on each side and 8dp from the top. The click does nothing while voiceClick is
    // null.
    Box(
        modifier = Modifier
            .paddingStart(16.dp)
            .paddingEnd(16.dp)
            .paddingTop(8.dp)
            .height(23.dp)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        colorResource(id = R.color.CC_48),
                        colorResource(id = R.color.CC_47)
                    )
                ),
                shape = RoundedCornerShape(25.dp)
            )
            .clickable(
                onClick = { viewModel.voiceClick?.invoke() }
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // A recorded voice shows its play state and duration; otherwise offer to record one
        if (viewModel.voice.value.isNullOrEmpty().not())
            // The play row is used only when voice is neither null nor empty. Both null and ""
            // fall through to the record prompt.
            Row(
                modifier = Modifier
                    .paddingStart(3.dp)
                    .align(Alignment.CenterStart),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_voice_user_play),
                    contentDescription = "",
                    modifier = Modifier.size(17.dp)
                )
                // Padding is applied after the size, so it sits inside the 68dp width and the
                // image draws in the remaining 60x18dp.
                Image(
                    painter = painterResource(id = R.drawable.ic_voice_user_anim_bg),
                    contentDescription = "",
                    modifier = Modifier
                        .size(68.dp, 18.dp)
                        .paddingStart(8.dp)
                )
                // When voiceInfo has no value, this shows "0s" even though a voice is present.
                Text(
                    text = "${viewModel.voiceInfo.value?.duration ?: 0L}s",
                    modifier = Modifier
                        .paddingStart(8.dp)
                        .paddingEnd(8.dp),
                    color = colorResource(R.color.live_white),
                    fontSize = 14.sp
                )
            }
        else
            Row(
                modifier = Modifier
                    .paddingStart(3.dp)
                    .align(Alignment.CenterStart),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_voice_user_record),
                    contentDescription = "",
                    modifier = Modifier.size(17.dp)
                )
                Text(
                    text = stringResource(R.string.Record_voice_card),
                    modifier = Modifier
                        .paddingStart(8.dp)
                        .paddingEnd(8.dp),
                    color = colorResource(R.color.live_white),
                    fontSize = 14.sp
                )
            }
    }
}
