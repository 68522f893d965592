package com.global.live.ui.user.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.global.live.app.R
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel

@Composable
fun EditInfoLayout(
    model: EditInfoViewModel = EditInfoViewModel()
) {
    // The whole form scrolls as one column, including the title bar.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .verticalScroll(rememberScrollState())
    ) {
        TitleLayout(model)
        PrecentLayout(model)

        BigTopic(modifier = Modifier.paddingTop(16.dp), R.string.Basic_information)
        BasicInfo(model, Modifier.paddingTop(10.dp))

        BigTopic(modifier = Modifier, R.string.Person_intro)
        // Index 0 and 1 select the two intro items, both reading from the same model.
        ItemPersonInr(0, model)
        ItemPersonInr(1, model)

        // Bottom spacer
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
        )
    }
}

@Composable
fun TitleLayout(viewModel: EditInfoViewModel) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
    ) {
        // Modifier order puts the 16dp start padding outside the 24dp size, so only the 24dp icon
        // itself responds to taps.
        Image(
            painter = painterResource(R.drawable.ic_song_turning_close),
            contentDescription = "",
            modifier = Modifier
                .paddingStart(16.dp)
                .size(24.dp)
                .align(Alignment.CenterStart)
                .clickable {
                    // closeClick is nullable, so tapping the icon does nothing until a handler is
                    // assigned.
                    viewModel.closeClick?.invoke()
                }
        )
        // Centred in the full-width Box rather than after the icon, so the title stays in the
        // middle of the 44dp bar.
        Text(
            text = stringResource(R.string.Edit_Profile),
            modifier = Modifier
                .align(Alignment.Center),
            color = colorResource(R.color.black),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
