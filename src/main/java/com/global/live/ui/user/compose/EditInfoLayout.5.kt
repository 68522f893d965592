package com.global.live.ui.user.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.global.base.ext.isNNNEmpty
import com.global.live.app.R
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel

// Shows the person-info item for the given type: 0 bio, 1 tags, 2 voice.
@Composable
fun ItemPersonInr(type: Int, viewModel: EditInfoViewModel) {
    // Any type other than 0, 1 or 2 renders nothing.
    when (type) {
        0 -> ItemBio(modifier = Modifier.paddingTop(24.dp), viewModel)
        1 -> ItemTag(modifier = Modifier.paddingTop(20.dp), viewModel)
        2 -> ItemVoice(modifier = Modifier.paddingTop(20.dp), viewModel)
    }
}

/**
 * Bio row: a label above a tappable field that shows the current bio or a placeholder prompt.
 */
@Composable
fun ItemBio(modifier: Modifier, viewModel: EditInfoViewModel) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.Bio),
            modifier = Modifier.paddingStart(16.dp),
            color = colorResource(id = R.color.CT_3),
            fontSize = 15.sp
        )
        // Modifier order matters: the background and click area follow the padding calls, so they
        // apply only to the inset region inside the 40dp height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .paddingStart(16.dp)
                .paddingEnd(16.dp)
                .paddingTop(8.dp)
                .background(
                    color = colorResource(id = R.color.CG2),
                    shape = RoundedCornerShape(8.dp)
                )
                .clickable {
                    // With no bioClick handler set, a tap does nothing.
                    viewModel.bioClick?.invoke()
                },
            contentAlignment = Alignment.CenterStart
        ) {
            // The same isNNNEmpty check picks both text and weight, so a filled bio shows bold and
            // the placeholder shows medium.
            Text(
                text = if (viewModel.bio.value.isNNNEmpty()) {
                    viewModel.bio.value
                } else {
                    stringResource(R.string.Add_Bio)
                },
                modifier = Modifier
                    .widthIn(min = 0.dp, max = 283.dp)
                    .paddingStart(12.dp),
                color = colorResource(id = R.color.CM),
                fontSize = 14.sp,
                fontWeight = if (viewModel.bio.value.isNNNEmpty()) {
                    FontWeight.Bold
                } else {
                    FontWeight.Medium
                },
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            // The edit icon sits at the end of the field, over the same clickable area.
            Image(
                painter = painterResource(id = R.drawable.ic_edit1),
                contentDescription = "",
                modifier = Modifier
                    .paddingEnd(8.dp)
                    .size(24.dp)
                    .align(Alignment.CenterEnd)
            )
        }
    }
}
