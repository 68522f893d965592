/*
 * Builds a Compose screen for uploading a song: the user picks a local track, fills in a required
 * title and artist, can attach lyrics, and then presses an upload button. UploadLayout and
 * LoadMusic each get an UploadSongModel through viewModel(), which gives the same instance when
 * both run under the same ViewModelStoreOwner, and CoverImage is handed LoadMusic's instance. That
 * lets the form, the track card and the cover read the same musicJson, lrcName and coverBitmap.
 * Edits in EditBox go into local check flags and straight into the model's musicJson fields. The
 * upload button works only when both flags are set and a track is chosen.
 */
package com.global.live.compose.song

import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.global.live.compose.CommonTitle
import com.global.live.compose.SelectBox
import com.global.live.compose.paddingEnd
import com.global.live.compose.paddingHorizontal
import com.global.live.compose.paddingStart
import com.global.live.compose.paddingTop
import com.global.live.compose.paddingVertical
import com.global.live.compose.stroke
import com.global.live.room.R
import com.global.live.ui.live.music.MusicJson
import com.global.live.ui.live.music.UploadMusicActivity
import com.global.live.utils.OpenActivity2Utils
import com.global.live.viewmodel.UploadSongModel

/**
 * Lays out the whole form. onClick runs when the lyrics box is tapped, so the caller decides how a
 * lyrics file is picked.
 */
@Composable
fun UploadLayout(onClick: () -> Unit) {

    // This resolves to the same UploadSongModel that LoadMusic gets, so the track chosen via
    // openSongList shows up in both places.
    val uploadModel = viewModel<UploadSongModel>()
    // These flags are local state, not read from the model. They start false and are set by
    // EditBox, which also reports its initial text when it first composes, so a prefilled name
    // counts as filled.
    val isCheckTitle = remember {
        mutableStateOf(false)
    }
    val isCheckArtist = remember {
        mutableStateOf(false)
    }

    val context = LocalContext.current
    Column(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)) {
        // Tapping the header icon opens UploadMusicActivity.
        CommonTitle(title = stringResource(id = R.string.upload_music), resId = R.drawable.ic_upload_song_cpu) {
            UploadMusicActivity.open(context,true)
        }

        Column(modifier = Modifier
            .paddingHorizontal(12.dp)
            .verticalScroll(rememberScrollState())
        ) {
            TitleText()
            RowTitle(resId = R.string.upload_music)
            // Tapping the track card asks the model to open the song list. The card shows the
            // picked track, or a placeholder while musicJson is null.
            LoadMusic(json = uploadModel.musicJson) {
                uploadModel.openSongList()
            }

            RowTitle(resId = R.string.Title)
            // Shows an empty string while no track is chosen. The write goes through musicJson?.,
            // so text typed before a track is picked is dropped, although the check flag still
            // changes.
            EditBox(text = uploadModel.musicJson?.name?:"") {
                isCheckTitle.value = it.isNotEmpty()
                uploadModel.musicJson?.name = it
            }
            RowTitle(resId = R.string.Artist)
            EditBox(text = uploadModel.musicJson?.author?:"") {
                isCheckArtist.value = it.isNotEmpty()
                uploadModel.musicJson?.author = it
            }
            RowTitle(resId = R.string.Lyrics, isMust = false)
            // The padding set before stroke falls outside the border, and the padding set after it
            // falls inside. The whole box is the tap target for picking lyrics.
            Box(modifier = Modifier
                .paddingEnd(60.dp)
                .paddingTop(8.dp)
                .defaultMinSize(minWidth = 140.dp)
                .height(35.dp)
                .stroke(strokeColor = colorResource(id = R.color.CT_3), cornerSize = 6.dp, strokeWidth = 1.dp)
                .paddingHorizontal(2.dp)
                .paddingVertical(2.dp)
                .clickable {
                    onClick()
                }) {
                // When a lyrics name is set, it is shown with a close icon. The icon's own
                // clickable clears the lyrics through clearLrc instead of reopening the picker.
                if (!TextUtils.isEmpty(uploadModel.lrcName)) {
                    Row(modifier = Modifier.align(Alignment.Center),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(text = uploadModel.lrcName, modifier = Modifier.paddingHorizontal(8.dp),color = colorResource(id = R.color.CT_3), fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Image(painter = painterResource(id = R.drawable.ic_song_close), contentDescription ="", modifier = Modifier
                            .clickable {
                                uploadModel.clearLrc()
                            }
                            .paddingStart(2.dp)
                            .paddingEnd(8.dp)
                            .size(12.dp))
                    }
                } else {
                    Text(text = stringResource(id = R.string.Upload), modifier = Modifier
                        .align(Alignment.Center)
                        .paddingHorizontal(8.dp), color = colorResource(id = R.color.CT_3), fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
            // This is recomputed on every recomposition. For example, with title "A", an empty
            // artist and a chosen track, it is false.
            val isEnableUpload = isCheckTitle.value && isCheckArtist.value && uploadModel.musicJson != null

            SelectBox(isSelect = isEnableUpload,
                cornerSize = 20.dp,
                selectColor = colorResource(id = R.color.CM),
                unselectColor = colorResource(id = R.color.CG_3),
                modifier = Modifier
                    .paddingTop(60.dp)
                    .clickable {
                        // The box stays clickable even when it is greyed out, so this check is the
                        // only thing that stops an upload with missing fields.
                        if (isEnableUpload)
                            uploadModel.upload()
                    }
                    .fillMaxWidth()
                    .height(40.dp)) {
                Text(text = stringResource(id = R.string.Upload),
                    modifier = Modifier.align(Alignment.Center),
                    color = if (isEnableUpload) Color.White else colorResource(id = R.color.CT_2),
                    fontSize = 15.sp)
            }
        }

    }

}

/**
 * Splits the notice text around the last place text2 appears and shows text2 as a link. For "Read
 * Notice now" with text2 "Notice", t1 is "Read " and t2 is " now". If text2 is not found,
 * lastIndexOf returns -1 and substring throws. Both parts then stay empty and only text2 is shown.
 */
@Composable
fun TitleText() {
    val text1 = stringResource(id = R.string.You_can_upload_your_favorite)
    val text2 = stringResource(id = R.string.Copyright_Protection_Notice)
    var t1 = ""
    var t2 = ""
    try {
        t1 = text1.substring(0, text1.lastIndexOf(text2))
        try {
            // t2 starts just after the matched text2 and runs to the end. In the example above
            // that is 5 + 6 = 11 up to 15.
            t2 = text1.substring(text1.lastIndexOf(text2) + text2.length, text1.length)

        } catch (_: Exception) {

        }
    } catch (_: Exception) {

    }

    val annotatedString = buildAnnotatedString {
        withStyle(style = SpanStyle(color = colorResource(id = R.color.CT_3), fontSize = 12.sp, fontWeight = FontWeight.Medium)) {
            append(t1)
        }
        // The annotation covers only the text2 span, so only taps on that span find a "link"
        // annotation.
        pushStringAnnotation(tag = "link", annotation = "test")

        withStyle(style = SpanStyle(color = colorResource(id = R.color.CM), fontSize = 12.sp, fontWeight = FontWeight.Medium)) {
            append(text2)
        }
        pop()

        withStyle(style = SpanStyle(color = colorResource(id = R.color.CT_3), fontSize = 12.sp, fontWeight = FontWeight.Medium)) {
            append(t2)
        }
    }

    val context = LocalContext.current
    ClickableText(text = annotatedString, onClick = { offset ->
        val annotations = annotatedString.getStringAnnotations(tag = "link", start = offset, end = offset)
        annotations.firstOrNull()?.let {
            OpenActivity2Utils.openCopyRight(context)
        }
    })

}

/**
 * Draws a section label, with a red asterisk in front when isMust is true.
 */
@Composable
fun RowTitle(@StringRes resId:Int = 0,isMust:Boolean = true) {
    Row(modifier = Modifier
        .paddingTop(12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        if (isMust) {
            Text(text = "* ", color = colorResource(id = R.color.live_red), fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
        Text(text = stringResource(id = resId), color = colorResource(id = R.color.CT_1), fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * The two branches differ only in their label. A chosen track shows its name, and no track shows
 * the "choose a local music" prompt in a lighter color. Both pass json on, so CoverImage can pick
 * its placeholder.
 */
@Composable
fun LoadMusic(json:MusicJson? = null,onClick:() -> Unit) {
    val model = viewModel<UploadSongModel>()

    if (json != null) {
        Box(modifier = Modifier
            .paddingHorizontal(12.dp).paddingTop(8.dp)
            .clickable {
                onClick()
            }) {
            Image(painter = painterResource(id = R.drawable.ic_upload_song_bg), contentDescription = null,
                modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillBounds)
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CoverImage(json = json, model = model)
               Text(text = json.name,modifier = Modifier.paddingTop(12.dp).paddingHorizontal(20.dp), color = colorResource(id = R.color.CT_1), fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }

        }
    } else {
        Box(modifier = Modifier
            .paddingHorizontal(12.dp).paddingTop(8.dp)
            .clickable {
                onClick()
            }) {
            Image(painter = painterResource(id = R.drawable.ic_upload_song_bg), contentDescription = null,
                modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillBounds)
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CoverImage(json = json, model = model)
                Text(text = stringResource(id = R.string.Choose_a_local_music),modifier = Modifier.paddingTop(12.dp).paddingHorizontal(20.dp), color = colorResource(id = R.color.CL_1), fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }

        }
    }

}

/**
 * Picks one of three images: the loaded bitmap when both a track and a bitmap exist, a default
 * cover when there is a track but no bitmap yet, and an empty placeholder when there is no track.
 */
@Composable
fun CoverImage(json: MusicJson?,model: UploadSongModel) {
    if (model.coverBitmap != null && json != null)   {
        Image(bitmap= model.coverBitmap!!.asImageBitmap(), contentDescription = null,
            modifier = Modifier.size(64.dp))
    } else if (json != null) {
        Image(painter = painterResource(id = R.drawable.ic_upload_song_cover), contentDescription = null,
            modifier = Modifier.size(64.dp))
    } else {
        Image(painter = painterResource(id = R.drawable.ic_upload_song_empty_bg), contentDescription = null,
            modifier = Modifier.size(64.dp))
    }

    // This runs during composition, not in an effect. The isLoadCover flag stored on the json
    // object makes loadCover run once per MusicJson instance, and a new instance starts a new
    // load. fileUrl!! throws if a chosen track has no fileUrl.
    if (json != null && !json.isLoadCover) {
        model.loadCover(json.fileUrl!!)
        json.isLoadCover = true
    }

}

/**
 * remember is keyed on text, so when the caller passes a different text, the local state is reset
 * and onTextChange is called with the new value during composition. That is how UploadLayout's
 * check flags pick up a prefilled name or artist.
 */
@Composable
fun EditBox(text: String = "", onTextChange: (String) -> Unit) {
    // 初始值为传入的 text，并在每次传入 text 改变时更新值
    val editText = remember(text) {
        onTextChange(text) // 把当前文本通知给调用方
        mutableStateOf(text) // 使用传入的 text 作为初始值
    }

    Box(
        modifier = Modifier
            .paddingTop(8.dp)
            .stroke(strokeColor = colorResource(id = R.color.CL_1), cornerSize = 6.dp)
            .fillMaxWidth()
            .height(56.dp)
            .paddingHorizontal(4.dp)
            .paddingVertical(4.dp)
    ) {

        // On every keystroke the caller is told first and then the local state is updated. Since
        // the displayed value comes from local state, the field keeps working even when the
        // caller's write is dropped.
        BasicTextField(
            value = editText.value,
            onValueChange = {
                onTextChange(it)
                editText.value = it
            },
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth()
                .paddingVertical(4.dp)
                .paddingHorizontal(12.dp),
            maxLines = 1,
            decorationBox = { innerTextField ->
                if (editText.value.isEmpty()) {
                    // The hint shows only while the field is empty and goes away as soon as any
                    // character is typed.
                    Text(
                        text = stringResource(id = R.string.Required),
                        color = colorResource(id = R.color.CL_1),
                        fontSize = 15.sp,
                    )

                }
                innerTextField() // 显示输入内容
            }
        )
    }
}
