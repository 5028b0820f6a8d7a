/*
 * Renders a continue-watching tile for one ResumeEntry: a 2:3 poster that takes focus and clicks,
 * with a thin progress bar along its bottom, and below it the series title, an optional episode
 * label and the time left. Progress, remaining time and the episode label are all computed from
 * the entry on each composition, so the card keeps no state of its own beyond the remembered
 * interaction source.
 */
package com.cinema.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cinema.tv.R
import com.cinema.tv.data.ResumeEntry
import com.cinema.tv.data.formatPlaybackTime
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType

/** Poster con barra de progreso inferior en formato tarjeta. */
@Composable
fun ContinueCard(
    entry: ResumeEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same source feeds cinemaCardFocus and clickable, so the focus styling reacts to the
    // interactions the click handler receives; remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // One shape is shared by the focus modifier and the clip, so the focus treatment and the
    // poster corners line up.
    val shape = RoundedCornerShape(CinemaDimens.RadiusCard)

    // Checking durationMs > 0 avoids dividing by zero when the length is unknown, and coerceIn
    // caps a position past the end at 1. Example: 30 min watched of 120 gives 0.25.
    val progress = if (entry.durationMs > 0) {
        (entry.positionMs.toFloat() / entry.durationMs.toFloat()).coerceIn(0f, 1f)
    } else 0f

    // Clamped at zero, so a position beyond the duration shows no time left rather than a negative
    // one.
    val remainingMs = (entry.durationMs - entry.positionMs).coerceAtLeast(0L)

    // Quitar el título de la serie al inicio del título del episodio
    val episodeLabel = entry.title
        .removePrefix(entry.movieTitle)
        .trim()

    // The fixed 170 dp width also sets the poster height through the 2:3 aspect ratio, about 255
    // dp.
    Column(
        modifier = modifier.width(CinemaDimens.ContinueCardWidth.dp)
    ) {
        // Poster con barra de progreso
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .cinemaCardFocus(interactionSource, shape)
                .clip(shape)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                )
        ) {
            PosterArt(
                entry.moviePosterUrl,
                entry.movieTitle,
                null,
                entry.movieId,
                fillContainer = true
            )

            // Barra de progreso pegada al fondo
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(CinemaColors.ProgressTrackCard)
            ) {
                // At zero progress the fill is still given a 0.001 fraction, which on the 170 dp
                // track is only about 0.17 dp wide.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.coerceAtLeast(0.001f))
                        .height(4.dp)
                        .background(CinemaColors.Accent)
                )
            }
        }

        // Info reproductiva
        Column(
            modifier = Modifier
                .padding(top = 12.dp)
        ) {
            // Nombre de la serie
            Text(
                text = entry.movieTitle,
                style = CinemaType.CardTitle,
                color = CinemaColors.Text100,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Episodio
            if (episodeLabel.isNotEmpty()) {
                // Shown only when removing the series title leaves some text. For example, "Show
                // S1E2" with movieTitle "Show" gives "S1E2", while a title equal to movieTitle
                // gives an empty label and this line is skipped.
                Text(
                    text = episodeLabel,
                    style = CinemaType.CardMeta,
                    color = CinemaColors.Text82,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Tiempo restante
            Text(
                text = stringResource(R.string.continue_remaining, formatPlaybackTime(remainingMs)),
                style = CinemaType.CardMeta,
                color = CinemaColors.Text55,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
