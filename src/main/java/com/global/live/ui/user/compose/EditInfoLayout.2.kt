package com.global.live.ui.user.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import com.global.base.ext.getScreenWidth
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel
import com.global.live.utils.RtlUtils

//传入百分比数据
@Composable
fun PrecentLayout(viewModel: EditInfoViewModel) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .paddingStart(15.dp).paddingEnd(15.dp).paddingTop(16.dp)
            .fillMaxWidth()
            .height(100.dp)
            .background(
                Brush.linearGradient(listOf(colorResource(R.color.CC_53), colorResource(R.color.CC_54))),
                shape = RoundedCornerShape(12.dp)
            ), contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_profile_bg),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                // mirror the background for right-to-left layouts
                .graphicsLayer { scaleX = if (RtlUtils.isRtl()) -1f else 1f }, contentScale = ContentScale.FillWidth
        )
        Row(
            modifier = Modifier
                .paddingStart(16.dp)
                .paddingTop(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = stringResource(id = R.string.Data_inter),
                modifier = Modifier.alignByBaseline(),
                color = colorResource(id = R.color.CM),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = "${viewModel.percent.value.toInt()}%",
                modifier = Modifier.paddingStart(6.dp).alignByBaseline(),
                color = colorResource(id = R.color.CM),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .paddingStart(16.dp)
                .paddingEnd(16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Colours are resolved here because colorResource is composable and cannot be called
            // inside the draw block.
            val bgLineCorlor = colorResource(R.color.CC_52)
            val startColor = colorResource(R.color.CC_50)
            val endColor = colorResource(R.color.CC_51)
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .align(Alignment.CenterStart)
            ) {
                val width = size.width
                val height = size.height
                // The track is inset 4dp on each side because the 8dp round cap reaches 4dp past
                // each end. A y of 4dp centres it in the 8dp-high canvas.
                drawLine(
                    color = bgLineCorlor,
                    Offset(UIUtils.dpToPxF(4f), UIUtils.dpToPxF(4f)),
                    Offset(
                        width - UIUtils.dpToPxF(4f),
                        UIUtils.dpToPxF(4f)
                    ),
                    UIUtils.dpToPxF(8f), StrokeCap.Round
                )

                var startX = UIUtils.dpToPxF(4f)
                var endX =
                    if (viewModel.percent.value < 100) {
                        // The fill grows from the start inset by percent/100 of the full width.
                        // For example, width 300px at 50% ends at 150px plus 4dp. At 100 or more
                        // it is clamped to the end inset so the round cap stays inside the track.
                        viewModel.percent.value / 100 * width + UIUtils.dpToPxF(4f)
                    } else {
                        width - UIUtils.dpToPxF(4f)
                    }

                if (RtlUtils.isRtl()) {
                    // In RTL the fill grows leftward from the right edge. For example, width 300px
                    // at 25% starts at 225px minus 4dp. At 100 or more it starts at the left
                    // inset.
                    startX = if(viewModel.percent.value < 100){
                        (100 - viewModel.percent.value) * width / 100 - UIUtils.dpToPxF(4f)
                    }else{
                        UIUtils.dpToPxF(4f)
                    }
                    endX = width - UIUtils.dpToPxF(4f)
                }
                drawLine(
                    brush = Brush.linearGradient(listOf(startColor, endColor)),
                    Offset(startX, UIUtils.dpToPxF(4f)),
                    Offset(endX, UIUtils.dpToPxF(4f)),
                    UIUtils.dpToPxF(8f),
                    StrokeCap.Round
                )
            }
        }
        if (viewModel.showReward.value) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
                    .paddingStart(16.dp)
                    .paddingEnd(16.dp)
                    .align(Alignment.Center)
            )
            {
                val marginPx = UIUtils.dpToPxF(50f)
                val totalWidthPx = (getScreenWidth() - UIUtils.dpToPx(32f))
                // The 50dp margin as a fraction of the screen width minus 32dp. Subtracting it
                // from each rate shifts every gift marker back by that amount, so a rate of 0
                // gives a negative bias.
                val startPos = marginPx / totalWidthPx
                viewModel.rewardList.forEach {
                    val createRef = createRef()
                    val createGuideLine =
                        createGuidelineFromStart(it.rate.toFloat() / 100 - startPos)
                    // Keyed on the guideline so the constraint lambda is rebuilt only when that
                    // guideline changes.
                    val createRefFor = remember<ConstrainScope.() -> Unit>(createGuideLine) {
                        {
                            start.linkTo(createGuideLine)
                        }
                    }
                    ItemGift(viewModel, it, Modifier.constrainAs(createRef, createRefFor))
                }
            }
        }
        // The 65dp top padding puts the guide text below the progress bar inside the 100dp card.
        Text(
            text = viewModel.guideMes.value,
            modifier = Modifier
                .paddingTop(65.dp)
                .paddingStart(16.dp),
            color = colorResource(id = R.color.CM_60),
            fontSize = 12.sp
        )
    }
}
