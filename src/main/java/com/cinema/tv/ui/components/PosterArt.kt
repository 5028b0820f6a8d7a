/*
 * Poster art: the image at the poster URL, fetched with the app's OkHttp, or, with no URL or a
 * failed fetch, the title's monogram on a colour taken from the movie id. oklch turns an OKLCH
 * colour (lightness 0..1, chroma, hue in degrees) into a Compose Color.
 */
package com.cinema.tv.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.layout.ContentScale
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaType
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private val posterClient = OkHttpClient()

fun oklch(l: Float, c: Float, h: Float): Color {
    val rad = Math.toRadians(h.toDouble())
    return Color(l, (c * cos(rad)).toFloat(), (c * sin(rad)).toFloat(), 1f, ColorSpaces.Oklab)
        .convert(ColorSpaces.Srgb)
}

/** "Cinema Dreams" gives "CD", "Eclipse" gives "EC". */
private fun monogramOf(title: String): String {
    val words = title.split(' ').filter { it.isNotBlank() }
    val letters = if (words.size >= 2) "${words[0][0]}${words[1][0]}" else title.trim().take(2)
    return letters.uppercase()
}

/**
 * [fillContainer] fills the parent; otherwise the art takes the full width at a 2:3 ratio. A
 * given [monogram] replaces the one made from the title.
 */
@Composable
fun PosterArt(
    url: String?,
    title: String,
    monogram: String?,
    id: Int,
    fillContainer: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val image by produceState<ImageBitmap?>(null, url) {
        value = url?.takeIf { it.isNotBlank() }?.let { fetchPoster(it) }
    }
    val size = if (fillContainer) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(2f / 3f)
    Box(
        modifier = modifier.then(size).background(oklch(0.42f, 0.09f, (id * 47 % 360).toFloat())),
        contentAlignment = Alignment.Center,
    ) {
        val poster = image
        if (poster != null) {
            Image(poster, contentDescription = title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        } else {
            Text(
                monogram ?: monogramOf(title),
                color = CinemaColors.Text82,
                style = if (fillContainer) CinemaType.PosterFallbackLarge else CinemaType.PosterFallback,
            )
        }
    }
}

private suspend fun fetchPoster(url: String): ImageBitmap? = withContext(Dispatchers.IO) {
    runCatching {
        posterClient.newCall(Request.Builder().url(url).build()).execute().use { res ->
            if (!res.isSuccessful) return@use null
            BitmapFactory.decodeStream(res.body?.byteStream())?.asImageBitmap()
        }
    }.getOrNull()
}
