/*
 * Draws a fixed-width episode card: a gradient thumbnail tinted by `hue` with the zero-padded
 * episode number, an optional resume progress bar, a title and a meta line. Cards whose track has
 * no video URL are dimmed and get no focus or click handling. When resume data is present, it
 * drives both the progress bar and the meta text, which then replaces the translation.
 */
package com.cinema.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cinema.tv.R
import com.cinema.tv.data.ResumeEntry
import com.cinema.tv.data.TvTrack
import com.cinema.tv.data.formatPlaybackTime
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType

@Composable
internal fun EpisodeCard(
    track: TvTrack,
    hue: Float,
    resume: ResumeEntry?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shared by the focus modifier and `clickable`, so focus styling and clicks see the same
    // interactions; `remember` keeps it across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(CinemaDimens.RadiusCard)
    val hasVideo = !track.videoUrl.isNullOrBlank()
    // A missing episode number shows as "00" on the thumbnail and as 0 in the title.
    val episode = track.episode ?: 0
    // The alpha applies to the whole column, so the thumbnail and both text lines of an unplayable
    // card are dimmed together.
    Column(modifier = modifier.width(CinemaDimens.EpisodeCardWidth.dp).alpha(if (hasVideo) 1f else 0.4f)) {
        // Only playable cards get focus scaling and clicks; the other branch still clips, so both
        // kinds keep rounded corners.
        val focusModifier = if (hasVideo) {
            Modifier
                .cinemaCardFocus(interaction, shape, scale = 1.05f)
                .clip(shape)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
        } else {
            Modifier.clip(shape)
        }
        // The focus modifier comes before `background`, so its clip also rounds the gradient.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(CinemaDimens.EpisodeArtHeight.dp)
                .then(focusModifier)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            oklch(0.36f, 0.07f, hue),
                            oklch(0.18f, 0.04f, hue),
                        ),
                    ),
                ),
        ) {
            Text(
                text = String.format("%02d", episode),
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 14.dp, end = 14.dp, bottom = 10.dp),
                color = CinemaColors.Text100.copy(alpha = if (hasVideo) 0.85f else 0.5f),
                style = CinemaType.EpisodeNumber,
            )
            if (resume != null) {
                // A non-positive duration gives 0 instead of dividing by it; position 30000 with
                // duration 120000 gives 0.25, and a position past the duration is clamped to 1.
                val ratio = if (resume.durationMs <= 0) {
                    0f
                } else {
                    (resume.positionMs.toFloat() / resume.durationMs.toFloat()).coerceIn(0f, 1f)
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(CinemaColors.ProgressTrackEpisode),
                ) {
                    // A zero ratio still yields a fill fraction of 0.001, about 0.2dp of the
                    // 196dp-wide card.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(ratio.coerceAtLeast(0.001f))
                            .height(4.dp)
                            .background(CinemaColors.Accent),
                    )
                }
            }
        }
        Text(
            text = stringResource(R.string.episode_number, episode),
            modifier = Modifier.padding(top = 9.dp),
            color = CinemaColors.Text100,
            style = CinemaType.CardTitle,
        )
        // The resume time is shown in the accent color; otherwise the translation is shown, and
        // the line is dropped when it is null or empty.
        val meta = if (resume != null) {
            stringResource(R.string.resume_at, formatPlaybackTime(resume.positionMs))
        } else {
            track.translation.orEmpty()
        }
        if (meta.isNotEmpty()) {
            Text(
                text = meta,
                color = if (resume != null) CinemaColors.Accent else CinemaColors.Text55,
                style = CinemaType.CardMeta,
            )
        }
    }
}
