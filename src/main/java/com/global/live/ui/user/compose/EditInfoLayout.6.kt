package com.global.live.ui.user.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.base.ext.isNNNEmpty
import com.global.live.app.R
import com.global.live.compose.paddingBottom
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel
import com.global.live.utils.OpenPerfectUserUtils

// Tag area of the edit-info screen: a title line followed by a wrapping flow of tag chips
// and a row that invites the user to add a tag.
@Composable
fun ItemTag(modifier: Modifier, viewModel: EditInfoViewModel) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(id = R.string.Tag), Modifier.paddingStart(16.dp), colorResource(id = R.color.CT_3), fontSize = 15.sp
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .paddingStart(16.dp)
                .paddingEnd(16.dp)
                .paddingTop(8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            StaggeredFlow(horizontalSpacing = 8.dp, verticalSpacing = 8.dp) {
                // When this check fails, no chips are drawn, but the add row below still appears.
                if (isNNNEmpty(viewModel.tags.value)) {
                    // Text and background colors use the same index modulo the background list's
                    // size, so the palette cycles. With three background colors, the fourth tag
                    // (index 3) reuses the first pair.
                    viewModel.tags.value!!.forEachIndexed { index, data ->
                        ItemForTag(
                            data,
                            OpenPerfectUserUtils.tagTextTColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size],
                            OpenPerfectUserUtils.tagTextBgColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size],
                            viewModel
                        )
                    }
                }

                // The add row is the last child of the flow, not a sibling of it, so it wraps
                // after the final chip like another chip.
                Row(
                    modifier = Modifier
                        .background(
                            color = colorResource(id = R.color.CG2),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .clickable { ItemTagClick(viewModel) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The content description is empty because the text beside it already names
                    // the action.
                    Image(
                        painterResource(id = R.drawable.ic_user_add_tag_edit), "", Modifier
                            .paddingStart(8.dp)
                    )
                    Text(
                        stringResource(id= R.string.Add_your_unique_labels),
                        Modifier
                            .paddingStart(4.dp)
                            .paddingEnd(8.dp)
                            .paddingTop(4.dp)
                            .paddingBottom(4.dp),
                        colorResource(id = R.color.CM),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
