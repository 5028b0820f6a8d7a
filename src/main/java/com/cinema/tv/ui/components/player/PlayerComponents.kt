/*
 * Renders the player's on-screen controls as stateless Compose functions that turn plain inputs (a
 * fraction, a flag, seconds, strings) straight into drawing, using only the shared CinemaColors
 * and CinemaType theme values. None of them keeps state or reports events, so a caller animates a
 * bar, countdown or badge only by recomposing with new values. Fraction inputs are clamped inside,
 * so callers may pass values outside 0 to 1.
 */
package com.cinema.tv.ui.components.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType

/**
 * Small, stateless building blocks for the player chrome: play-state glyph,
 * progress bar with a circular scrubber, the seek badge with its arc, the
 * rounded pill, the next-episode card with a fill countdown line, and the
 * inline error panel.
 */

/** Progress bar: 6dp accent fill on a light track, 16dp circle scrubber
 *  centered on the leading edge. */
@Composable
fun PlayerProgress(fraction: Float, modifier: Modifier = Modifier) {
    // Clamping first means an input of -0.2 or 1.3 pins the fill and the scrubber to the track's
    // ends, because both read frac.
    val frac = fraction.coerceIn(0f, 1f)
    BoxWithConstraints(modifier = modifier
        .fillMaxWidth()
        .height(16.dp)
    ) {
        // For example, with maxWidth 400dp and frac 0.5, the offset is 200 - 8 = 192dp, so the
        // thumb spans 192 to 208dp. At frac 0 it is -8dp, and half the thumb hangs before the
        // track start.
        val scrubberOffset = (maxWidth * frac) - 8.dp  // center the 16dp thumb on the fill edge
        Box(Modifier
            .align(Alignment.CenterStart)
            .fillMaxWidth()
            .height(CinemaDimens.ProgressHeight.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(CinemaColors.ProgressTrack)
        ) {
            // The floor of 0.001 keeps the fill at a sliver of the track width rather than zero,
            // even when frac is 0.
            Box(Modifier
                .fillMaxWidth(frac.coerceAtLeast(0.001f))
                .height(CinemaDimens.ProgressHeight.dp)
                .background(CinemaColors.Accent)
            )
        }
        // Circular scrubber with a faint white rim.
        Box(Modifier
            .offset(x = scrubberOffset)
            .align(Alignment.CenterStart)
            .size(16.dp)
            .clip(CircleShape)
            .background(CinemaColors.Text100)
            .border(4.dp, Color.White.copy(alpha = 0.2f), CircleShape)
        )
    }
}

/** Glyph-only play/pause state — white circle, dark glyph. */
@Composable
fun PlayPauseButton(playing: Boolean, modifier: Modifier = Modifier) {
    // The background follows clip, so it is painted as a circle; the 30dp glyph canvas sits
    // centered in the 84dp disc.
    Box(modifier
        .size(CinemaDimens.PlayButtonSize.dp)
        .clip(CircleShape)
        .background(CinemaColors.Text100),
        contentAlignment = Alignment.Center
    ) {
        Canvas(Modifier.size(30.dp)) {
            val ink = CinemaColors.Background
            if (playing) {
                // Two rounded vertical bars.
                val barW = size.width * 0.32f
                // Each bar is 32% of the canvas width (about 9.6dp of 30dp), leaving a 36% gap
                // between them. Corners round at 35% of the bar width.
                val radius = CornerRadius(barW * 0.35f)
                drawRoundRect(ink, topLeft = Offset(0f, 0f),
                    size = Size(barW, size.height), cornerRadius = radius)
                drawRoundRect(ink, topLeft = Offset(size.width - barW, 0f),
                    size = Size(barW, size.height), cornerRadius = radius)
            } else {
                // Right-pointing triangle, slightly optical-inset.
                val path = Path().apply {
                    // The triangle's base starts 5% in from the left edge, and its tip touches the
                    // right edge at mid-height.
                    moveTo(size.width * 0.05f, 0f)
                    lineTo(size.width, size.height / 2f)
                    lineTo(size.width * 0.05f, size.height)
                    close()
                }
                drawPath(path, ink)
            }
        }
    }
}

/** Seek badge: a partial ring with a gap and the seconds number in the
 *  middle. */
@Composable
fun SeekBadge(seconds: Int, forward: Boolean, modifier: Modifier = Modifier) {
    Box(modifier.size(CinemaDimens.SeekBadgeSize.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.matchParentSize()) {
            // A stroke is centered on its path, so insetting the arc's bounds by half the stroke
            // width keeps the whole ring inside the 56dp canvas.
            val stroke = 3.dp.toPx()
            val inset = stroke / 2f
            // 320° arc; the gap sits upper right for forward, upper left for
            // rewind.
            drawArc(
                color = CinemaColors.SeekArc,
                startAngle = if (forward) -80f else 260f,
                sweepAngle = if (forward) 320f else -320f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )
        }
        // The 15sp size overrides whatever size the badge style carries; the number is printed
        // unchanged.
        Text(seconds.toString(), color = CinemaColors.Text100,
            style = CinemaType.Badge.copy(fontSize = 15.sp))
    }
}

/** Rounded pill: translucent fill with a 1dp border and a text label. */
@Composable
fun PlayerPill(label: String, modifier: Modifier = Modifier) {
    // The 50 is a percent of the shorter side, so the ends are fully round at any height the label
    // gives.
    val shape = RoundedCornerShape(50)
    // Padding comes last, so the fill and the border hug the outer edge while the label sits 18dp
    // by 9dp inside.
    Box(modifier
        .clip(shape)
        .background(CinemaColors.PlayerPill)
        .border(1.dp, CinemaColors.PlayerPillBorder, shape)
        .padding(horizontal = 18.dp, vertical = 9.dp)
    ) {
        Text(label, color = CinemaColors.Text100, style = CinemaType.Pill)
    }
}

/** Next-episode card: panel card with the overline + episode title and a 4dp
 *  fill countdown line along the bottom. */
@Composable
fun NextEpisodeCard(title: String, countdownFraction: Float,
        modifier: Modifier = Modifier, overline: String) {
    val shape = RoundedCornerShape(CinemaDimens.RadiusPanel)
    // Equal min and max fix the card at 280dp wide, within whatever the parent allows; a two-line
    // title wraps within that width.
    Column(modifier
        .widthIn(min = 280.dp, max = 280.dp)
        .clip(shape)
        .background(CinemaColors.Panel)
        .border(2.dp, CinemaColors.Text100, shape)
    ) {
        Column(Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
            // The overline is uppercased here, so callers pass it in normal case.
            Text(overline.uppercase(),
                color = CinemaColors.Text62, style = CinemaType.Overline)
            Text(title,
                modifier = Modifier.padding(top = 8.dp),
                color = CinemaColors.Text100, style = CinemaType.PlayerNextTitle,
                maxLines = 2)
        }
        // Fill countdown line: unfilled track + accent fill from the left.
        Box(Modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(Color.White.copy(alpha = 0.12f))
        ) {
            // The countdown is clamped to 0..1, then floored at 0.001, so the accent line never
            // fully disappears.
            Box(Modifier
                .fillMaxWidth(countdownFraction.coerceIn(0f, 1f).coerceAtLeast(0.001f))
                .height(4.dp)
                .background(CinemaColors.Accent)
            )
        }
    }
}

/**
 * Inline error panel: a bounded panel with a centered message and an
 * accent-colored hint below it; pure presentation.
 */
@Composable
fun PlayerErrorPanel(message: String, hint: String,
        modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(CinemaDimens.RadiusPanel)
    // Padding follows the background, so the panel colour fills the padded area; the panel is at
    // most 560dp wide and shrinks to fit shorter text.
    Column(modifier
        .widthIn(max = 560.dp)
        .clip(shape)
        .background(CinemaColors.Panel)
        .padding(horizontal = 36.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, color = CinemaColors.Text100,
            textAlign = TextAlign.Center, style = CinemaType.ErrorText)
        // The Column centers the hint as a block, but the hint sets no text alignment, so its
        // wrapped lines are not centered the way the message's are.
        Text(hint,
            modifier = Modifier.padding(top = 12.dp),
            color = CinemaColors.Accent, style = CinemaType.ErrorHint)
    }
}
