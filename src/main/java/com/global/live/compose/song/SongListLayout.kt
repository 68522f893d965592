/*
 * Shows the view model's music list as a lazily built vertical list, one row per song showing its
 * name. Tapping a row passes that row's MusicJson to the caller's onItemClick.
 */
package com.global.live.compose.song

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.global.live.compose.paddingHorizontal
import com.global.live.ui.live.music.MusicJson
import com.global.live.viewmodel.SongListViewModel

@Composable
fun SongListLayout(songModel: SongListViewModel = viewModel(), onItemClick:(MusicJson)->Unit = {} ) {
    val musicList = songModel.musicList
    LazyColumn {
        // Rows are created by index from 0 up to size minus one, and only as they scroll into
        // view, so an empty list shows nothing.
        items(musicList.size){
            val item = musicList[it]
            // The no-argument click from the row is wrapped here so that it reports the item this
            // row was built for.
            SongItem(item,{
                onItemClick.invoke(item)
            })
        }
    }
}

@Composable
fun SongItem(item: MusicJson, onClick: () -> Unit = {}) {
    // Each row is a fixed 50dp tall and spans the full width, so the whole row area responds to
    // taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable { onClick() },
    ) {
        // Long names stay on one line and end in an ellipsis, centred vertically at the start edge
        // with 18dp side padding.
        Text(
            text = item.name,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .paddingHorizontal(18.dp),
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
