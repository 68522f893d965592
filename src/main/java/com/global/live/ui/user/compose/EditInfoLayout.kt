/*
 * Builds the scrolling edit-profile screen in Jetpack Compose from an EditInfoViewModel. It shows
 * a title bar, a completion card with a progress bar and optional reward gifts, basic info, and
 * the personal-intro items. Each composable reads its values from the view model's fields, such as
 * percent, showReward, rewardList, guideMes, bio, tags, voice, voiceInfo and topic. Taps are
 * mostly forwarded through the view model's nullable callback properties, which run only when set.
 * Apart from each gift's remembered status, the screen keeps no data of its own. StaggeredFlow is
 * a custom Layout that wraps the tag chips into lines and calls getItemTop to place each chip
 * vertically inside its line.
 */
package com.global.live.ui.user.compose

import android.view.Gravity
import androidx.annotation.StringRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import cn.galbelor.tieba.ServerConstants
import com.global.base.ext.getScreenWidth
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.ProfileGiftJson
import com.global.base.json.img.URLStruct
import com.global.base.json.live.ImpressionJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.compose.paddingBottom
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingHorizontal
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.ui.user.viewmodel.EditInfoViewModel
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.user.AvatarView
import com.skydoves.landscapist.coil.CoilImage
import kotlin.math.max

/**
 * Stacks the sections top to bottom inside a vertically scrolling Column. ItemPersonInr is called
 * here only with 0 and 1, so the voice item is not part of this screen. The closing 64 dp box
 * leaves empty space below the last item when the column is scrolled to its end.
 */
@Composable
fun EditInfoLayout(
    model: EditInfoViewModel = EditInfoViewModel()
) {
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

/**
 * Title bar 44 dp tall. Both children sit in a Box, so the title stays centred on the full width
 * no matter how wide the close icon at the start edge is. Tapping the icon runs closeClick only
 * when the view model has one set.
 */
@Composable
fun TitleLayout(viewModel: EditInfoViewModel) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_song_turning_close),
            contentDescription = "",
            modifier = Modifier
                .paddingStart(16.dp)
                .size(24.dp)
                .align(Alignment.CenterStart)
                .clickable {
                    viewModel.closeClick?.invoke()
                }
        )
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

//传入百分比数据
@Composable
fun PrecentLayout(viewModel: EditInfoViewModel) {
    val context = LocalContext.current
    // The card is layered because Box draws its children in order: the background art first, then
    // the label and percentage, the progress bar centred vertically, the optional reward gifts
    // over the bar, and last the guide text 65 dp from the top. The 15 dp padding comes before the
    // size and background, so the gradient card is inset and still 100 dp tall.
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
            // Both texts align by baseline, so the 14 sp label and the 24 sp number sit on one
            // text line despite their different sizes.
            Text(
                text = stringResource(id = R.string.Data_inter),
                modifier = Modifier.alignByBaseline(),
                color = colorResource(id = R.color.CM),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            // toInt truncates the percent, so a value of 67.9 is shown as 67%.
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
            val bgLineCorlor = colorResource(R.color.CC_52)
            val startColor = colorResource(R.color.CC_50)
            val endColor = colorResource(R.color.CC_51)
            // The Canvas is 8 dp tall, and both lines are drawn at y = 4 dp with an 8 dp
            // round-capped stroke. The track therefore fills the canvas height, and the 4 dp inset
            // at each end keeps the round caps inside the canvas width.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .align(Alignment.CenterStart)
            ) {
                val width = size.width
                drawLine(
                    color = bgLineCorlor,
                    Offset(UIUtils.dpToPxF(4f), UIUtils.dpToPxF(4f)),
                    Offset(
                        width - UIUtils.dpToPxF(4f),
                        UIUtils.dpToPxF(4f)
                    ),
                    UIUtils.dpToPxF(8f), StrokeCap.Round
                )

                // Left-to-right, the fill starts at the 4 dp inset and ends at percent/100 of the
                // width plus 4 dp. At 100 or more, the end is held at the track end. Example: with
                // a 300 px canvas, 4 dp converted to 12 px and percent 50, the fill runs from 12
                // to 162.
                var startX = UIUtils.dpToPxF(4f)
                var endX =
                    if (viewModel.percent.value < 100) {
                        viewModel.percent.value / 100 * width + UIUtils.dpToPxF(4f)
                    } else {
                        width - UIUtils.dpToPxF(4f)
                    }

                // Right-to-left, the fill is anchored at the right end and grows leftwards. With
                // the same 300 px, 12 px and 50, startX is (100 - 50) * 300 / 100 - 12 = 138 and
                // endX is 300 - 12 = 288. At 100 or more, the fill starts at the 4 dp inset.
                if (RtlUtils.isRtl()) {
                    startX = if(viewModel.percent.value < 100){
                        (100 - viewModel.percent.value) * width / 100 - UIUtils.dpToPxF(4f)
                    }else{
                        UIUtils.dpToPxF(4f)
                    }
                    endX = width - UIUtils.dpToPxF(4f)
                }
                // The gradient brush has no explicit start and end offsets, so it spans the
                // drawing area rather than only the filled segment.
                drawLine(
                    brush = Brush.linearGradient(listOf(startColor, endColor)),
                    Offset(startX, UIUtils.dpToPxF(4f)),
                    Offset(endX, UIUtils.dpToPxF(4f)),
                    UIUtils.dpToPxF(8f),
                    StrokeCap.Round
                )
            }
        }
        // Reward gifts are composed only while showReward is true. Each gift is pinned by its
        // start edge to a vertical guideline placed according to its rate.
        if (viewModel.showReward.value) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
                    .paddingStart(16.dp)
                    .paddingEnd(16.dp)
                    .align(Alignment.Center)
            )
            {
                // Guideline positions are fractions of a width taken as getScreenWidth() minus 32
                // dp in pixels. The 50 dp shift is turned into the same kind of fraction and
                // subtracted from each rate. Example: if that width is 1000 px and 50 dp is 150
                // px, startPos is 0.15, so a gift with rate 60 starts at 0.45 of the width.
                val marginPx = UIUtils.dpToPxF(50f)
                val totalWidthPx = (getScreenWidth() - UIUtils.dpToPx(32f))
                val startPos = marginPx / totalWidthPx
                viewModel.rewardList.forEach {
                    val createRef = createRef()
                    val createGuideLine =
                        createGuidelineFromStart(it.rate.toFloat() / 100 - startPos)
                    // The constrain block is remembered with the guideline as its key, so the same
                    // lambda instance is reused across recompositions while the guideline
                    // reference stays equal.
                    val createRefFor = remember<ConstrainScope.() -> Unit>(createGuideLine) {
                        {
                            start.linkTo(createGuideLine)
                        }
                    }
                    ItemGift(viewModel, it, Modifier.constrainAs(createRef, createRefFor))
                }
            }
        }
        // When guideMes holds null the text falls back to an empty string, so the Text stays in
        // the layout.
        Text(
            text = viewModel.guideMes.value ?: "",
            modifier = Modifier
                .paddingTop(65.dp)
                .paddingStart(16.dp),
            color = colorResource(id = R.color.CM_60),
            fontSize = 12.sp
        )
    }
}

// A gift tile that shows its selection state, a rotating highlight and an icon.
@Composable
fun ItemGift(viewModel: EditInfoViewModel, data: ProfileGiftJson, modifier: Modifier) {
    // status is seeded from data.status once, on first composition. Because remember has no key,
    // later changes to data.status for the same slot do not reset it. The MutableState itself is
    // passed to giftItemClick, which lets the handler change what this tile shows. Values used
    // here: 1 gives the CC_52 background (any other value gives CC_55), 2 adds the spinning light,
    // and 3 adds the select badge.
    val status = remember {
        mutableStateOf(data.status)
    }
    // The outer box is 54 by 55 dp, slightly larger than the 50 dp circle. The badge is aligned to
    // this outer box's bottom end, so it overlaps the circle's lower corner.
    Box(
        modifier = modifier
            .size(54.dp, 55.dp)
            .clickable {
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
            // The infinite transition exists only while status is 2. It turns the light image from
            // 0 to 360 degrees in 8000 ms with linear easing, a steady 45 degrees per second, and
            // then starts again at 0.
            if (status.value == 2) {
                val transition = rememberInfiniteTransition()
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
                            rotationZ = rotation
                        }
                )
            }

            // Drawn after the light image, so the icon sits on top of it. The image URL is
            // ServerConstants.getSuccessUrl applied to data.icon.
            CoilImage(
                imageModel = ServerConstants.getSuccessUrl(data.icon),
                modifier = Modifier.size(50.dp),
                contentScale = ContentScale.Crop
            )

        }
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
    // The context is used to construct the AvatarView in the AndroidView factory.
    val context = LocalContext.current

    // The whole 50 dp row runs click. The label row at the start has its own clickable, however,
    // so taps on the label and the rules hint go to leftClick instead.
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
            // avatarRule is nullable, so it is compared with true; both null and false hide the
            // rules hint and its help icon.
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
            // When rightAvt is set, the right side shows an AvatarView and rightStr is ignored.
            // The factory builds the view, and update passes rightAvt to setAvatar.
            if (rightAvt != null) {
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
                // Without an avatar, the text falls back to an empty string, and its colour falls
                // back to black when colorId is null. Its width is capped at 200 dp.
                Text(
                    modifier = Modifier.widthIn(max = 200.dp, min = 0.dp), text = rightStr ?: "",
                    color = colorResource(id = colorId ?: R.color.black),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The arrow is turned 180 degrees in right-to-left layouts so that it points toward
            // the end edge.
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

// Shows the person-info item for the given type: 0 bio, 1 tags, 2 voice.
@Composable
fun ItemPersonInr(type: Int, viewModel: EditInfoViewModel) {
    // Any type other than 0, 1 or 2 emits nothing. The bio item gets a 24 dp top gap; tags and
    // voice get 20 dp.
    when (type) {
        0 -> ItemBio(modifier = Modifier.paddingTop(24.dp), viewModel)
        1 -> ItemTag(modifier = Modifier.paddingTop(20.dp), viewModel)
        2 -> ItemVoice(modifier = Modifier.paddingTop(20.dp), viewModel)
    }
}

/**
 * A label above a rounded field; tapping the field runs bioClick. When bio.value.isNNNEmpty() is
 * true, the field shows the bio itself in bold. Otherwise it shows the Add_Bio prompt in medium
 * weight.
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
        // The 40 dp height is set before the padding, so the 8 dp top padding comes out of it and
        // the rounded background is 32 dp tall. The clickable follows the padding, so taps count
        // only on that background area.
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
                    viewModel.bioClick?.invoke()
                },
            contentAlignment = Alignment.CenterStart
        ) {
            // Kept to one line, ellipsized at the end and at most 283 dp wide, with 12 dp of start
            // padding inside the field.
            Text(
                text = if (viewModel.bio.value.isNNNEmpty()) {
                    viewModel.bio.value ?: ""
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
            // The chips and the add row are children of one StaggeredFlow with 8 dp between items
            // and between lines. The add row therefore wraps like a chip and always comes last.
            StaggeredFlow(itemSpacing = 8.dp, lineSpacing = 8.dp) {
                // The non-null assertion below depends on this isNNNEmpty check of the same tags
                // value.
                if (isNNNEmpty(viewModel.tags.value)) {
                    // Colours cycle by index modulo the size of tagTextBgColcor. With four
                    // background colours, for example, tag 5 takes entry 1 of both arrays.
                    viewModel.tags.value!!.forEachIndexed { index, data ->
                        ItemForTag(
                            data,
                            OpenPerfectUserUtils.tagTextTColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size],
                            OpenPerfectUserUtils.tagTextBgColcor[index % OpenPerfectUserUtils.tagTextBgColcor.size],
                            viewModel
                        )
                    }
                }

                // Tapping the add row calls ItemTagClick with the view model rather than invoking
                // a callback property.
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

// Tag chip that forwards clicks to the view model's tag click handler.
@Composable
fun ItemForTag(data: ImpressionJson, color: Int, bgColor: Int, viewModel: EditInfoViewModel) {
    // color and bgColor are packed colour ints wrapped with Color(Int). The background comes
    // before the padding, so it covers the 8 dp horizontal and 4 dp vertical padding. The
    // clickable comes after the padding and so responds only over the text itself.
    Text(
        data.words ?: "",
        modifier = Modifier
            .background(
                Color(bgColor),
                shape = RoundedCornerShape(12.dp)
            )
            .paddingStart(8.dp)
            .paddingTop(4.dp)
            .paddingEnd(8.dp)
            .paddingBottom(4.dp)
            .clickable(onClick = {
                viewModel.tageClick?.invoke()
            }),
        fontSize = 12.sp,
        color = Color(color)
    )
}

/**
 * Expression-bodied: the function returns the Column call directly. The pill is 23 dp tall because
 * height is applied after the 8 dp top padding. The whole pill forwards taps to voiceClick.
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
    Text(
        text = stringResource(R.string.My_voice),
        modifier = Modifier.paddingStart(16.dp),
        color = colorResource(R.color.CT_3),
        fontSize = 15.sp
    )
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
                Image(
                    painter = painterResource(id = R.drawable.ic_voice_user_anim_bg),
                    contentDescription = "",
                    modifier = Modifier
                        .size(68.dp, 18.dp)
                        .paddingStart(8.dp)
                )
                // The duration comes from voiceInfo, and 0s is shown when there is no duration to
                // read.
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

// Tappable gradient row showing the topic name; a tap runs the view model's dynamic-dev click handler.
@Composable
fun DynaDevLayout(viewModel: EditInfoViewModel) {
    // The 90 dp corner radius exceeds half the 44 dp height, so the gradient background has fully
    // rounded ends. The text takes the leftover width through weight, which keeps the arrow at the
    // end.
    Row(
        modifier = Modifier
            .paddingStart(16.dp)
            .paddingEnd(16.dp)
            .paddingTop(24.dp)
            .height(44.dp)
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        colorResource(id = R.color.CC_51),
                        colorResource(id = R.color.CC_50),
                        colorResource(id = R.color.CC_49),
                    )
                ),
                shape = RoundedCornerShape(90.dp)
            )
            .clickable {
                viewModel.dynamicDevClick?.invoke()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_dyn_dev),
            contentDescription = "",
            modifier = Modifier
                .paddingStart(10.dp)
                .size(24.dp)
        )
        // Intro_yourSelf is formatted with the topic name, or with an empty string when there is
        // no topic or no name.
        Text(
            text = stringResource(id = R.string.Intro_yourSelf, viewModel.topic?.name ?: ""),
            modifier = Modifier
                .paddingStart(8.dp)
                .weight(1f),
            color = colorResource(id = R.color.live_white),
            fontSize = 14.sp,
        )
        // As in the other rows, the arrow is turned 180 degrees in right-to-left layouts.
        Image(
            painter = painterResource(id = R.drawable.ic_next),
            contentDescription = "",
            modifier = Modifier
                .paddingEnd(8.dp)
                .size(16.dp)
                .rotate(if (RtlUtils.isRtl()) 180f else 0f),
            alignment = Alignment.CenterEnd
        )
    }
}

/**
 * Places the measured items in lines that wrap at the maximum width and
 * positions each item vertically inside its line according to [gravity].
 */
@Composable
fun StaggeredFlow(
    modifier: Modifier = Modifier,
    itemSpacing: Dp = 0.dp,
    lineSpacing: Dp = 0.dp,
    gravity: Int = Gravity.START,
    content: @Composable () -> Unit
) {
    // Each child is measured with the incoming constraints unchanged, so a chip may be as wide as
    // the whole flow. Measuring builds the lines, their heights and the total height, and
    // placement then walks the same lists. With no children, no lines are built and the layout is
    // maxWidth wide and 0 high.
    Layout(content = content, modifier = modifier, measurePolicy = object : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>,
            constraints: Constraints
        ): MeasureResult {
            // remainingWidth holds the width already used on the current line, not the space that
            // is left.
            var totalHeight = 0
            var remainingWidth = 0
            var lineHeight = 0
            var currentLine = mutableListOf<Placeable>()
            val lines = mutableListOf<List<Placeable>>()
            val lineHeights = mutableListOf<Int>()
            measurables.forEachIndexed { index, measurable ->
                val placeable = measurable.measure(constraints)
                val width = placeable.width
                val height = placeable.height
                // A child starts a new line when the used width plus its own width would exceed
                // maxWidth; the spacing before it is not part of this test. Example with maxWidth
                // 300, spacing 8 px and widths 100, 120, 90: 0 + 100 fits (used 100), and 100 +
                // 120 fits (used 228). Then 228 + 90 = 318 wraps, closing line one and opening
                // line two with 90 used.
                if(remainingWidth + width > constraints.maxWidth){//超出换行
                    // Closing a line records its tallest height and adds that height plus the line
                    // spacing to totalHeight. The new child then opens the next line with its own
                    // width and height.
                    lineHeights.add(lineHeight)
                    lines.add(currentLine)
                    currentLine = mutableListOf()
                    currentLine.add(placeable)
                    totalHeight += lineHeight
                    remainingWidth = width
                    totalHeight += lineSpacing.toPx().toInt()
                    lineHeight = height
                }else{//不换行
                    // Spacing is counted for each child that joins an open line, except the very
                    // first child of the flow. A child that opens a wrapped line is counted by its
                    // width alone.
                    remainingWidth +=  width + (if(index == 0) 0 else itemSpacing.toPx().toInt())
                    lineHeight = max(lineHeight, height)
                    currentLine.add(placeable)
                }
                // The last child also closes its line here, with no line spacing after it.
                // totalHeight is therefore the sum of all line heights plus one spacing between
                // each pair of lines.
                if (index == measurables.size - 1) {
                    lineHeights.add(lineHeight)
                    lines.add(currentLine)
                    totalHeight += lineHeight
                }
            }

            // Placement mirrors measurement. left restarts at 0 on each line and grows by each
            // width plus the item spacing. top grows by the line height plus the line spacing, so
            // positions match the heights added up above.
            return layout(constraints.maxWidth, totalHeight) {
                var top = 0
                val verticalSpacing = lineSpacing.toPx().toInt()
                val horizontalSpacing = itemSpacing.toPx().toInt()
                lines.forEachIndexed { index, line ->
                    val lineHeight = lineHeights[index]
                    var left = 0
                    line.forEachIndexed { index, p ->
                        val childHeight = p.height
                        val childTop = getItemTop(gravity, lineHeight, top, childHeight)
                        // zIndex is the child's index within its line, so where children overlap,
                        // later children on the same line draw above earlier ones.
                        p.place(left, childTop, zIndex = index.toFloat())
                        left += p.width + horizontalSpacing
                    }

                    top += lineHeight + verticalSpacing
                }
            }
        }
    })
}

/**
 * Returns a child's y position inside its line. Only the exact values Gravity.CENTER and
 * Gravity.BOTTOM move it; any other value, including the default Gravity.START, keeps the line's
 * top. Example: line top 50, line height 40 and child height 24 give 58 for CENTER and 66 for
 * BOTTOM. Integer division rounds odd gaps down, so a gap of 15 centres at 7.
 */
internal fun getItemTop(
    gravity: Int,
    lineHeight: Int,
    top: Int,
    childHeight: Int,
): Int {
    var childTop = top
    when (gravity) {
        Gravity.CENTER -> {
            childTop += (lineHeight - childHeight) / 2
        }

        Gravity.BOTTOM -> {
            childTop += lineHeight - childHeight
        }
    }
    return childTop
}
