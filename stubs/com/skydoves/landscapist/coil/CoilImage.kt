// Stand-in for landscapist 1.x's CoilImage (com.skydoves.landscapist.coil; the served 2.x has another
// API, and coil-compose is not on this class path): loads the image with Glide into remembered
// state and draws it with Compose's Image; nothing is drawn until it arrives or if it fails.
package com.skydoves.landscapist.coil

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

@Composable
fun CoilImage(imageModel: Any?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    val context = LocalContext.current
    var image by remember(imageModel) { mutableStateOf<ImageBitmap?>(null) }
    DisposableEffect(imageModel) {
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                image = resource.asImageBitmap()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                image = null
            }
        }
        val requests = Glide.with(context.applicationContext)
        requests.asBitmap().load(imageModel).into(target)
        onDispose { requests.clear(target) }
    }
    val loaded = image
    if (loaded != null) {
        Image(bitmap = loaded, contentDescription = null, modifier = modifier, contentScale = contentScale)
    } else {
        Box(modifier)
    }
}
