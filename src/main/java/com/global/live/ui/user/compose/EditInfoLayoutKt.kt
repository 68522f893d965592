/*
 * Builds parts of the edit-profile screen in Compose: a full-width section header that shows a
 * string resource, and a column of rows filled from the view model. Each row reads its field's
 * current value during composition. Each row also hands taps to one of the view model's click
 * callbacks. Birth is held in seconds and is multiplied by 1000 before being formatted as
 * yyyy-MM-dd.
 */
package com.global.live.ui.user.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.base.utils.DateUtils
import com.global.live.app.R
import com.global.live.compose.paddingStart
import com.global.live.ui.user.viewmodel.EditInfoViewModel

/**
 * The caller's modifier comes first in the chain, so the background, 36dp height and full width
 * are added after anything it already sets.
 */
@Composable
fun BigTopic(modifier: Modifier, @StringRes id: Int) {
    Box(
        modifier = modifier
            .background(colorResource(id = R.color.CG))
            .height(36.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.CenterStart
    ) {
        // The text sits 16dp in from the start edge through the project's paddingStart extension,
        // and the Box's CenterStart alignment centres it vertically.
        Text(
            text = stringResource(id = id),
            modifier = Modifier.paddingStart(16.dp),
            color = colorResource(id = R.color.black),
            fontSize = 13.sp
        )
    }
}

@Composable
fun BasicInfo(viewModel: EditInfoViewModel, modifier: Modifier) {
    // The context is taken so the gender labels can be resolved with getString inside the when
    // expression.
    val context = LocalContext.current
    // The click lambdas call the view model callbacks with ?.invoke, so a tap does nothing while
    // that callback is null. The avatar row instead passes avatarHelpClick through unchanged as
    // leftClick.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //头像
        ItemInfomation(
            id = R.string.Avatar,
            rightAvt = viewModel.avaUrl.value,
            avatarRule = true,
            leftClick = viewModel.avatarHelpClick,
            click = { viewModel.avatarClick?.invoke() }
        )
        //名称
        ItemInfomation(
            id = R.string.Username,
            rightStr = viewModel.name.value,
            click = { viewModel.usernameClick?.invoke() }
        )
        //性别
        val gender = viewModel.gender.value
        ItemInfomation(
            id = R.string.Gender,
            colorId = R.color.CT_4,
            rightStr = when (gender) {
                // Gender code 1 shows Girl and 2 shows Boy. Any other code, such as 0, leaves the
                // row text empty.
                1 -> context.getString(R.string.Girl)
                2 -> context.getString(R.string.Boy)
                else -> ""
            },
            click = { viewModel.genderClick?.invoke() }
        )
        //生日
        ItemInfomation(
            id = R.string.Day_Of_Birth,
            colorId = R.color.CT_4,
            rightStr = DateUtils.getDateTime(viewModel.birth.value * 1000L, "yyyy-MM-dd"),
            click = { viewModel.birthClick?.invoke() }
        )
        // The colour switches to CT_1 only when the change flag is exactly true. A false or null
        // flag keeps CT_4.
        ItemInfomation(
            id = R.string.Hiya_editprofile_hometown,
            colorId = if (viewModel.homeTownChange.value == true) R.color.CT_1 else R.color.CT_4,
            rightStr = viewModel.homeTown.value,
            click = { viewModel.homeTownClick?.invoke() }
        )

        // Follows the same colour rule as hometown, driven by residenceChange.
        ItemInfomation(
            id = R.string.Hiya_editprofile_residence,
            colorId = if (viewModel.residenceChange.value == true) R.color.CT_1 else R.color.CT_4,
            rightStr = viewModel.residence.value,
            click = { viewModel.residenceClick?.invoke() }
        )
    }
}
